package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.entity.UctUser;

/**
 * 1.此插件用于登录接口调用，根据用户名和密码进行登录验证<br>
 * 2.插件链的vo:<br>
 * ParamsVo.setObj<UctUser>(用户名<br>)
 * 	ParamsVo.setParams("userPass", 密码);
 *********************************************************/
public class CheckPassPlugin extends SuperPluginConnector {
	/**
	 * 根据用户名查询用户并校验密码
	 * @param vo
	 * @return
	 */
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new  ResultEntity();
		result.setResult("true");
		result.setEntity("F");
		result.setMessage("密码不正确");
		String userPass=(String)vo.getParams("userPass");
		String userEname = ((UctUser) vo.getObj()).getUserEname();
		UctUser obj = (UctUser) getInfoByEname(userEname);
		if(!Validator.isEmpty(obj)){
			if (userPass.equals(obj.getUserPass())) {
				result.setEntity("T");
				result.setMessage("密码正确");
			}
		}
		return result;
	}

}
