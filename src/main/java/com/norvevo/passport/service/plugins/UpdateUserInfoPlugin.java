/*
 * Updates a logged-in user's mobile, email and userCname. execute checks ptsidg against a SHA1
 * over tokenId, userEname, mobile, email and userCname, then checks the session token and that its
 * decrypted name matches userEname. After converting userCname by OS type, it rejects an email or
 * mobile held by a different user, loads the user, sets the three fields and saves via
 * uctUserManager.editInfo. Lookups go to SuperPluginConnector, whose uctUserDao field this class
 * fills.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.Native2AsciiUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.UctUserManager;

import java.util.ArrayList;

/**
 * 修改用户信息类，主要修改email，mobile，usercname
 * @fileName UpdateUserInfoPlugin.java
 */
public class UpdateUserInfoPlugin extends SuperPluginConnector {

	private UctUserManager uctUserManager;

	public UpdateUserInfoPlugin(){}

    /**
     * uctUserDao is inherited from SuperPluginConnector; setting it here is what lets the super
     * lookup methods reach the database.
     */
    public void setUctUserDao(IDao uctUserDao) {
		this.uctUserDao = uctUserDao;
	}
    
    public void setUctUserManager(UctUserManager uctUserManager) {
		this.uctUserManager = uctUserManager;
	}



	public Object execute(ParamsVo paramsvo) throws Exception {
		
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		
		String tokenId = (String) paramsvo.getParams("tokenId");
		String userEname=(String) paramsvo.getParams("userEname");
		String mobile = (String) paramsvo.getParams("mobile");
		String email=(String) paramsvo.getParams("email");
		String userCname = (String) paramsvo.getParams("userCname");
		String ptsidg=(String) paramsvo.getParams("ptsidg");
		
		// userCname enters the digest as sent, before the conversion further down, so the
		// signature covers the raw request value.
		ArrayList<String> lst=new ArrayList<String>();
		lst.add(tokenId);
		lst.add(userEname);
		lst.add(mobile);
		lst.add(email);
		lst.add(userCname);
		String macPtsidg=PassportHelper.getInstance().SHA1(lst);
		Token token=PassPortConst.getToken(tokenId);
		//交验传送的ptsidg和生产的ptsidg是否一致
		if (Validator.isEmpty(ptsidg)) {
			result.setEntity("F");
			result.setMessage("校验参数缺失");
			return result;
		} 
		if(!ptsidg.equals(macPtsidg)){
			result.setEntity("F");
			result.setMessage("系统检测到信息被篡改");
			return result;
		}
		if(Validator.isEmpty(token)){
			result.setEntity("F");
			result.setMessage("用户未登录或认证已过期");
			return result;
		}
		if (Validator.isNull(userEname)) {
			result.setEntity("F");
			result.setMessage("用户名不能为空");
			return result;
		} 
		//验证用户名是否一样
		String desEname=DesUtils.getInstance().decrypt(token.getUserEname());
		if(!userEname.equals(desEname)){
			result.setEntity("F");
			result.setMessage("用户名不一致");
			return result;
		}
		if (Validator.isNull(userCname)) {
			result.setEntity("F");
			result.setMessage("用户名不能为空");
			return result;
		} 
		// Only the values "w" and "u" trigger a conversion, and both apply the same ascii2Native
		// call; any other value leaves userCname as sent.
		String osType=PassportHelper.getInstance().getSysOs();
		if("w".equals(osType )){
			userCname=Native2AsciiUtils.getInstance().ascii2Native(userCname);
		}else if("u".equals(osType)){
			userCname=Native2AsciiUtils.getInstance().ascii2Native(userCname);
		}
		if (Validator.isNull(email)) {
			result.setEntity("F");
			result.setMessage("邮箱不能为空");
			return result;
		} 
		//验证邮箱是否重复（本人的邮箱不算重复）
		UctUser uctUserByEmail = (UctUser)this.getInfoByEmail(email);
		if (!Validator.isEmpty(uctUserByEmail) && !userEname.equals(uctUserByEmail.getUserEname())) {
			result.setEntity("F");
			result.setMessage("邮箱已存在");
			return result;
		}
		//验证手机号是否为空
		if (Validator.isNull(mobile)) {
			result.setEntity("F");
			result.setMessage("手机号不能为空");
			return result;
		} 
		//验证手机号是否重复（本人的手机号不算重复）
		UctUser uctUserByMobile = (UctUser) this.getInfoByMobile(mobile);
		// Same owner exclusion as the email check, so keeping one's current mobile passes.
		if (!Validator.isEmpty(uctUserByMobile) && !userEname.equals(uctUserByMobile.getUserEname())) {
			result.setEntity("F");
			result.setMessage("手机号已存在");
			return result;
		}
		// The user's existence is checked last, after both uniqueness queries have run.
		UctUser obj = (UctUser) this.getInfoByEname(userEname);
		if (Validator.isEmpty(obj)) {
			result.setEntity("F");
			result.setMessage("用户不存在,请确认!");
			return result;
		} else {
			obj.setMobile(mobile);
			obj.setEmail(email);
			obj.setUserCname(userCname);
		}
		paramsvo.setObj(obj);
		uctUserManager.editInfo(paramsvo);
		result.setEntity("T");
		result.setMessage("用户修改成功");
		return result;
	}

	/**
	 * 根据用户名查找用户
	 * @param userEname
	 * @return
	 */
	public Object getInfoByEname(String userEname) {
		// Thin wrapper over the inherited lookup; the same applies to the email and mobile methods
		// below.
		return super.getInfoByEname(userEname);
	}

	/**
	 * 根据邮箱查找用户
	 * @param email
	 * @return
	 */
	public Object getInfoByEmail(String email) {
		return super.getInfoByEmail(email);
	}

	/**
	 * 根据手机号查找用户
	 * @param mobile
	 * @return
	 */
	public Object getInfoByMobile(String mobile) {
		return super.getInfoByMobile(mobile);
	}

	public UctUserManager getUctUserManager() {
		return uctUserManager;
	}
	
}
