/*
 * Returns a user's last-login details to a caller that presents a live token. execute checks that
 * tokenId and userEname are present, looks the token up through PassPortConst, then loads the
 * stored LoginInfo through getVoByEname. loginInfoDao must be injected through its setter before
 * execute runs. Result is always "true"; the entity holds "F" with a message on failure, or a
 * LoginInfo on success.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.Token;

/**
 * 查询用户最后登录信息
 */

public class LastMsgPlugin implements PluginConnector{
	
	/**
	 * 登陆用户Dao
	 * 
	 */
	protected IDao loginInfoDao;

	public void setLoginInfoDao(IDao loginInfoDao) {
		this.loginInfoDao = loginInfoDao;
	}
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		// Callers tell success from failure by the entity ("F" versus a LoginInfo object), not by
		// the result flag.
		ResultEntity result = new ResultEntity();
		result.setResult("true");

		String tokenId = (String) vo.getParams("tokenId");
		String userEname = (String) vo.getParams("userEname");
		if (Validator.isNull(tokenId)) {
			result.setMessage("缺少必要参数:[toeknId]");
			result.setEntity("F");
			return result;
		}
		if (Validator.isNull(userEname)) {
			result.setMessage("缺少必要参数:[userEname]");
			result.setEntity("F");
			return result;
		}
		// An unknown or expired tokenId makes getToken return an empty value, which ends the call
		// with "F".
		Token token = PassPortConst.getToken(tokenId);
		if (Validator.isEmpty(token)) {
			result.setMessage("token已过期或不存在");
			result.setEntity("F");
			return result;
		}
		// 判断是否是空用户
		LoginInfo storedInfo = (LoginInfo)this.getVoByEname(userEname);
		if (Validator.isEmpty(storedInfo)) {
			result.setMessage("查询用户信息失败,原因或许为用户名不存在");
			result.setEntity("F");
			return result;
		}

		// Only the listed last-login fields are copied into a fresh object, so any other stored
		// columns are not returned; userEname comes from the request.
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setLgnJudge(storedInfo.getLgnJudge());
		loginInfo.setLgnLastarea(storedInfo.getLgnLastarea());
		loginInfo.setLgnLastdevice(storedInfo.getLgnLastdevice());
		loginInfo.setLgnLastipaddress(storedInfo.getLgnLastipaddress());
		loginInfo.setLgnLastsys(storedInfo.getLgnLastsys());
		loginInfo.setLgnLasttime(storedInfo.getLgnLasttime());
	    loginInfo.setSysEname(storedInfo.getSysEname());
		loginInfo.setUserEname(userEname);
		result.setMessage("查询用户最后登录信息成功");
		result.setEntity(loginInfo);
		return result;
	}
	
	/**
	 * 通过用户名查询登录信息
	 * 
	 * @param userEname
	 * @return
	 */
	public Object getVoByEname(String userEname) {
		// Runs the DAO's SQL at index 3 as a single-row select, binding userEname and mapping the
		// row to LoginInfo.
		String sql = loginInfoDao.getSql(3);
		MethodParam param = new MethodParam("ById", "", sql, "com.norvevo.passport.entity.LoginInfo");
		param.setParams("userEname", userEname);
		return loginInfoDao.selectSingle(param);
	}
}
