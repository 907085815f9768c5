/*
 * Changes a user's password. execute first looks for a black-roster entry for the caller's
 * remoteIp and userEname and refuses if one is found. It then requires userEname, newPass and
 * userPass and rejects a new password equal to the old one. Next it loads the user by name, checks
 * the stored password against userPass, replaces it and saves via uctUserManager.editInfo.
 * Failures return entity "F" with a message and success returns "T". uctUserDao, blackRosterDao
 * and uctUserManager must all be set before execute.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.UctUserManager;

/**
 * 用户修改密码插件
 * @fileName UpdatePwdPlugin.java
 */
public class UpdatePwdPlugin implements PluginConnector {
	
	/** The uctUserDao */
	protected IDao uctUserDao;
	private UctUserManager uctUserManager;
	/**
	 * Injected through setBlackRosterDao near the end of the class; it has no getter, unlike the
	 * other two dependencies.
	 */
	protected IDao blackRosterDao;
	
	public UpdatePwdPlugin(){}

	public void setUctUserDao(IDao uctUserDao) {
		this.uctUserDao = uctUserDao;
	}

	public void setUctUserManager(UctUserManager uctUserManager) {
		this.uctUserManager = uctUserManager;
	}



	public Object execute(ParamsVo paramsvo) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");

        // The roster check runs before any parameter validation, so a blocked caller gets the
        // frozen-account message even when fields are missing.
        BlackRoster br = (BlackRoster)this.getBrInfoByIp(paramsvo);
		
		if(!Validator.isEmpty(br)){
			result.setEntity("F");
			result.setMessage("账户被冻结,无法修改密码,请联系管理员");
			return result;
		}
		String userEname = (String) paramsvo.getParams("userEname");
		String userPass = (String) paramsvo.getParams("userPass");
		String newPass = (String) paramsvo.getParams("newPass");
		
		if (Validator.isNull(userEname)) {
			result.setEntity("F");
			result.setMessage("用户名不能为空");
			return result;
		} 
		
		// newPass is checked before userPass, so when both are missing the reply names the new
		// password.
		if (Validator.isNull(newPass)) {
			result.setEntity("F");
			result.setMessage("新密码不能为空");
			return result;
		}
		
		if (Validator.isNull(userPass)) {
			result.setEntity("F");
			result.setMessage("旧密码不能为空");
			return result;
		} 
		
		// Both values are known non-null here; the comparison is an exact string match, so "abc"
		// and "ABC" count as different.
		if(newPass.equals(userPass)){
			result.setEntity("F");
			result.setMessage("新密码与旧密码相同");
			return result;
		}
		
		UctUser obj = (UctUser) this.getInfoByEname(userEname);
		if (!Validator.isEmpty(obj)) {
			// The old password is accepted only when it equals the stored userPass string exactly;
			// only then is the entity changed in memory.
			if(userPass.equals(obj.getUserPass())){
				obj.setUserPass(newPass);
			}else{
				result.setEntity("F");
				result.setMessage("旧密码不正确");
				return result;
			}
		} else {
			result.setEntity("F");
			result.setMessage("用户不存在");
			return result;
		}
		paramsvo.setObj(obj);
		uctUserManager.editInfo(paramsvo);
		result.setEntity("T");
		result.setMessage("密码修改成功");
		return result;
	}

	/**
	 * 根据用户名查找用户
	 * @param userEname
	 * @return
	 */
	public Object getInfoByEname(String userEname) {
		String hql = uctUserDao.getSql(3); 
		MethodParam param = new MethodParam("ByUserEname", "",hql, "com.norvevo.passport.entity.UctUser");
		param.setParams("userEname", userEname);
		return uctUserDao.selectSingle(param);
	}
	
	
	/**
	 * 根据ip和用户名查找黑名单
	 * @param vo
	 * @return
	 */
	public Object getBrInfoByIp(ParamsVo<UctUser> vo) {
		// remoteIp is read through getParams(key), while userEname is read from the map returned
		// by getParams().
		String remoteIp = (String)vo.getParams("remoteIp");
		String userEname=(String)vo.getParams().get("userEname");
		// The base query is index 4 of blackRosterDao; both brIpaddress and brAccount are bound
		// even when remoteIp is empty.
		String hql = blackRosterDao.getSql(4); 
		if(!Validator.isNull(remoteIp)){
			hql+=" and brIpaddress :=brIpaddress ";
		}
		MethodParam param = new MethodParam("ByIpOrUserEname", "",hql, BlackRoster.class.getName());
		param.setParams("brIpaddress", remoteIp);
		param.setParams("brAccount", userEname);
		return blackRosterDao.selectSingle(param);
	}

	

	public IDao getUctUserDao() {
		return uctUserDao;
	}

	public UctUserManager getUctUserManager() {
		return uctUserManager;
	}

	public void setBlackRosterDao(IDao blackRosterDao) {
		this.blackRosterDao = blackRosterDao;
	}
	
}
