/*
 * Checks whether a user name, email or mobile is already taken by calling uctUserManager.execute
 * with method key chkEname, chkEmail or chkMobile. Only the first non-null value among userEname,
 * email and mobile, in that order, is checked. The manager's ResultEntity is returned unchanged.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.passport.manager.UctUserManager;

/**
 * 验证用户名，邮箱，手机号等信息是否重复插件
 * 
 * @fileName UserOwChkPlugin.java
 */
public class UserOwChkPlugin implements PluginConnector {
	
	private UctUserManager uctUserManager;
	
	public UserOwChkPlugin(){}

	public void setUctUserManager(UctUserManager uctUserManager) {
		this.uctUserManager = uctUserManager;
	}

	
	public Object execute(ParamsVo paramsvo) throws Exception {
		String userEname = (String) paramsvo.getParams("userEname");
		String email = (String) paramsvo.getParams("email");
		String mobile = (String) paramsvo.getParams("mobile");
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		// Priority example: when both userEname and email are sent, only chkEname runs and the
		// email is ignored.
		if(Validator.isNotNull(userEname)){
			paramsvo.setMethodKey("chkEname");
			result=(ResultEntity) uctUserManager.execute(paramsvo);
			return result;
		}else if(Validator.isNotNull(email)){
			paramsvo.setMethodKey("chkEmail");
			result=(ResultEntity) uctUserManager.execute(paramsvo);
			return result;
		}else if(Validator.isNotNull(mobile)){
			paramsvo.setMethodKey("chkMobile");
			result=(ResultEntity) uctUserManager.execute(paramsvo);
			return result;
		}
		// With no criteria given, the reply is entity "T", not a failure, with a message saying
		// the query condition is empty.
		result.setEntity("T");
		result.setMessage("查询条件为空");
		return result;
	}

}
