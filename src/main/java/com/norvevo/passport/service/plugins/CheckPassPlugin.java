/*
 * Checks a submitted password against the stored one for the user named in the vo's UctUser,
 * answering "T" or "F" in the entity of a ResultEntity whose result is always "true". A correct
 * password still answers "F" while the error token for this IP and user reports an active wait. A
 * wrong password goes to LoginCacheErrTimer.setErrToken, and a clean match removes the error token
 * through PassPortConst.detLonErrToken.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.common.LoginCacheErrTimer;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.entity.LonErrToken;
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
		String remoteIp=(String)vo.getParams("remoteIp");
		String userEname = ((UctUser) vo.getObj()).getUserEname();
		UctUser obj = (UctUser) getInfoByEname(userEname);
		if(!Validator.isEmpty(obj)){
			// Exact, case-sensitive comparison. An unknown user skips this whole block and gets
			// entity "F" with no call to setErrToken.
			if (obj.getUserPass().equals(userPass)) {
				//错误次数达到锁定值时不回答密码是否正确，与chkPwd相同
				LonErrToken tokenE = PassPortConst.getLonErrToken(remoteIp, obj.getUserEname());
				if(!Validator.isEmpty(tokenE)){
					// While the wait is active, a correct password goes through setErrToken just
					// as a wrong one does. A locked account therefore gets the same "F" reply
					// either way.
					if(LoginCacheErrTimer.getInstance().isWaitCount(tokenE)){
						LoginCacheErrTimer.getInstance().setErrToken(vo, remoteIp, null, obj);
						return result;
					}
				}
				result.setEntity("T");
				result.setMessage("密码正确");
				PassPortConst.detLonErrToken(remoteIp, obj.getUserEname());
			}else{
				LoginCacheErrTimer.getInstance().setErrToken(vo, remoteIp, null, obj);
			}
		}
		return result;
	}

}
