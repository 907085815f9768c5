/*
 * Registers a new user. execute requires userEname, userCname, email, mobile and userPass,
 * converts userCname by OS type, then runs uctUserManager's chkEname, chkEmail and chkMobile
 * checks in turn. It builds a UctUser with delStatus "F" and userStatus 1 and saves it through
 * saveInfo. On a non-null id it starts a thread that hands the same ParamsVo, with the new user
 * under "user", to synInfoManager under key "synInfoPlugin".
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.passport.common.Native2AsciiUtils;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.SynInfoManager;
import com.norvevo.passport.manager.UctUserManager;

/**
 * 用户注册插件
 * 
 * @fileName UserOwRegPlugin.java
 */
public class UserOwRegPlugin implements PluginConnector {

	private UctUserManager uctUserManager;
	private SynInfoManager  synInfoManager;

	public UserOwRegPlugin() {
	}
	
	public void setUctUserManager(UctUserManager uctUserManager) {
		this.uctUserManager = uctUserManager;
	}
	
	public void setSynInfoManager(SynInfoManager synInfoManager) {
		this.synInfoManager = synInfoManager;
	}

	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		UctUser uctUser = new UctUser();
		final String userEname = (String) vo.getParams("userEname");
		if (Validator.isNull(userEname)) {
			result.setEntity("F");
			result.setMessage("用户名不能为空");
			return result;
		}
		String userCname = (String) vo.getParams("userCname");
		if (Validator.isNull(userCname)) {
			result.setEntity("F");
			result.setMessage("中文名不能为空");
			return result;
		}
		String osType=PassportHelper.getInstance().getSysOs();
		if("w".equals(osType )){
			userCname=Native2AsciiUtils.getInstance().ascii2Native(userCname);
		}else if("u".equals(osType)){
			userCname=Native2AsciiUtils.getInstance().ascii2Native(userCname);
		}
		final String email = (String) vo.getParams("email");
		if (Validator.isNull(email)) {
			result.setEntity("F");
			result.setMessage("邮箱不能为空");
			return result;
		}
		final String mobile = (String) vo.getParams("mobile");
		if (Validator.isNull(mobile)) {
			result.setEntity("F");
			result.setMessage("手机号不能为空");
			return result;
		}
		String userPass = (String) vo.getParams("userPass");
		if (Validator.isNull(userPass)) {
			result.setEntity("F");
			result.setMessage("密码不能为空");
			return result;
		}
		// One vo carries each method key in turn. Any entity other than "T" is returned at once,
		// so the later checks and the save are skipped.
		vo.setMethodKey("chkEname");
		result=(ResultEntity) uctUserManager.execute(vo);
		if (!"T".equals(result.getEntity())) {
			return result;
		}
		vo.setMethodKey("chkEmail");
		result=(ResultEntity) uctUserManager.execute(vo);
		if (!"T".equals(result.getEntity())) {
			return result;
		}
		vo.setMethodKey("chkMobile");
		result=(ResultEntity) uctUserManager.execute(vo);
		if(!"T".equals(result.getEntity())){
			return result;
		}
		uctUser.setUserEname(userEname);
		uctUser.setUserCname(userCname);
		uctUser.setUserPass(userPass);
		uctUser.setMobile(mobile);
		uctUser.setEmail(email);
		uctUser.setDelStatus("F");
		uctUser.setUserStatus(1);
		vo.setObj(uctUser);
		// The result object here is the one returned by chkMobile; its entity and message are
		// overwritten below by the save outcome.
		String userId=uctUserManager.saveInfo(vo);
		if(!Validator.isNull(userId)){
			result.setEntity("T");
			result.setMessage("用户注册成功");
			// threadVo is the same object as vo. The caller gets the result without waiting, and
			// the sync outcome never affects it.
			final ParamsVo threadVo = vo;
			threadVo.setParams("user", uctUser);
			// 注册成功后异步同步用户信息
			Thread th= new Thread(){
				public void run(){
					threadVo.setMethodKey("synInfoPlugin");
					synInfoManager.execute(threadVo);
				}
			};
			th.start();
		}else{
			result.setEntity("F");
			result.setMessage("用户注册失败");
		}

		
		return result;
	}


}
