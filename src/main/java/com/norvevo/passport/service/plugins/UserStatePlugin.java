/*
 * Reports whether the user named by the userEname parameter may log in: result is always "true",
 * and entity is "T" only when every check passes, otherwise "F" with a message.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.passport.entity.UctUser;

public class UserStatePlugin extends SuperPluginConnector{

	@Override
	public Object execute(ParamsVo pvo) throws Exception {
		ResultEntity re = new ResultEntity();
		re.setResult("true");
		String userEname = (String) pvo.getParams("userEname");
		if(Validator.isNull(userEname)){
			re.setEntity("F");
			re.setMessage("用户名不能为空!");
			return re;
		}
		UctUser info = (UctUser) this.getInfoByEname(userEname);
		if(Validator.isEmpty(info)){
			re.setEntity("F");
			re.setMessage("用户名不存在!");
			return re;
		}
		/*T 用户名被删除或拉入黑名单
		 * 0 用户已停用
		 * -1 逻辑删除
		 * */
		String delStatus = info.getDelStatus();
		Integer userStatus = info.getUserStatus();
		// A missing status or delStatus gets a value that the next check rejects, so a record
		// lacking either one counts as abnormal.
		if(Validator.isEmpty(userStatus)){
			userStatus = 10000;//默认用户状态为10000
		}
		if(Validator.isEmpty(delStatus)){
			delStatus = "E";
		}
		// This runs before the later checks, so status 0 with delStatus "E" gets this message, not
		// the disabled one.
		if(userStatus.intValue() == 10000 || "E".equals(delStatus)){
			re.setEntity("F");
			re.setMessage("用户状态异常,请联系系统管理员!");
			return re;
		}
		if("T".equals(delStatus) || userStatus.intValue() == -1){//该用户名已留痕删除
			re.setEntity("F");
			re.setMessage("用户已留痕删除或拉入黑名单,请联系系统管理员!");
			return re;
		}
		if(userStatus.intValue() == 0){//该用户已停用
			re.setEntity("F");
			re.setMessage("用户已停用,请联系系统管理员!");
			return re;
		}
		// Reached only if status is not 10000, -1 or 0 and delStatus is neither "E" nor "T".
		re.setEntity("T");
		re.setMessage("账户状态正常!");
		return re;
	}

	@Override
	public Object getInfoByEname(String userEname) {
		return super.getInfoByEname(userEname);
	}

}
