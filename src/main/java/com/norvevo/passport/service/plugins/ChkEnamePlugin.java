/*
 * Availability check for a login name. The entity is "T" when no user has the name, and "F" when
 * it is taken or blank; the result is always "true". The lookup is the inherited getInfoByEname.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.entity.UctUser;

/**
 * 1.此插件用于验证用户名信息<br>
 * 2.ParamVo.setParams("userEname", userEname);
 * **************************/
public class ChkEnamePlugin  extends SuperPluginConnector {
	@Override
	public Object execute(ParamsVo paramsvo) throws Exception {
		ResultEntity result = new  ResultEntity();
		result.setResult("true");
		result.setEntity("F");
		result.setMessage("数据查询异常");	
		String userEname =(String)paramsvo.getParams("userEname");
		if(Validator.isNull(userEname)){
			result.setEntity("F");
			result.setMessage("用户名不能为空");
			return result;
		}
		UctUser uctUser =(UctUser)getInfoByEname(userEname);
		if(Validator.isEmpty(uctUser)){
			// "T" means the name is free, while CheckEnameGetObjectPlugin answers "F" for the same
			// missing user.
			result.setEntity("T");
			result.setMessage("用户名不存在");
			return result;
		}else{
			result.setMessage("用户名已存在");
		}
		return result;
	}
}
