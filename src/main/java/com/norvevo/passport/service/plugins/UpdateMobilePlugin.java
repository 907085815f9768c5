/*
 * Binds a new mobile number to a logged-in user. execute checks the request value ptsidg against a
 * SHA1 over tokenId, userEname and mobile. It then resolves the session Token, confirms that the
 * decrypted token user equals userEname and rejects a number that any user already holds. Finally
 * it loads the user by name, sets the mobile and saves through uctUserManager.editInfo. Both
 * lookup helpers fetch their query from uctUserDao by index, so uctUserDao and uctUserManager must
 * be injected through the setters before execute runs.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.UctUserManager;

import java.util.ArrayList;

/**
 * 绑定新手机号插件
 * @fileName UpdateMobilePlugin.java
 */
public class UpdateMobilePlugin implements PluginConnector {
	
	/** The uctUserDao */
	protected IDao uctUserDao;
	private UctUserManager uctUserManager;
	
	public UpdateMobilePlugin(){}

	public void setUctUserDao(IDao uctUserDao) {
		this.uctUserDao = uctUserDao;
	}

	public void setUctUserManager(UctUserManager uctUserManager) {
		this.uctUserManager = uctUserManager;
	}



	public Object execute(ParamsVo paramsvo) throws Exception {
		ResultEntity result = new ResultEntity();
		// The result flag is set to "true" once and kept on every return path below; callers tell
		// success from rejection by the entity, "T" or "F", plus the message.
		result.setResult("true");
		
		String tokenId = (String) paramsvo.getParams("tokenId");
		String userEname=(String) paramsvo.getParams("userEname");
		String mobile = (String) paramsvo.getParams("mobile");
		String ptsidg=(String) paramsvo.getParams("ptsidg");
		
		// The digest covers exactly tokenId, userEname and mobile in this order, so adding,
		// dropping or reordering a value changes macPtsidg and makes every request fail the tamper
		// check.
		ArrayList<String> lst=new ArrayList<String>();
		lst.add(tokenId);
		lst.add(userEname);
		lst.add(mobile);
		String macPtsidg=PassportHelper.getInstance().SHA1(lst);
		// The token is fetched here but tested only after the signature checks, so a bad signature
		// is reported even when the session is also missing.
		Token token=PassPortConst.getToken(tokenId);
		//交验传送的ptsidg和生产的ptsidg是否一致
		if (Validator.isEmpty(ptsidg)) {
			result.setEntity("F");
			result.setMessage("校验参数缺失");
			return result;
		} 
		// ptsidg is known to be non-empty here, so equals cannot hit null; the comparison is exact
		// and case-sensitive.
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
		// This ties the request to the session: even with a valid signature, a userEname that
		// differs from the name stored encrypted in the token is refused.
		if(!userEname.equals(desEname)){
			result.setEntity("F");
			result.setMessage("用户名不一致");
			return result;
		}
		if (Validator.isNull(mobile)) {
			result.setEntity("F");
			result.setMessage("手机号不能为空");
			return result;
		} 
		// Any existing holder of the number is refused, including the requesting user themselves,
		// so re-binding one's current mobile fails with "手机号已存在".
		UctUser uctUser = (UctUser) this.getInfoByMobile(mobile);
		if (!Validator.isEmpty(uctUser)) {
			result.setEntity("F");
			result.setMessage("手机号已存在");
			return result;
		}
		UctUser obj = (UctUser) this.getInfoByEname(userEname);
		if (Validator.isEmpty(obj)) {
			result.setEntity("F");
			result.setMessage("用户不存在,请确认!");
			return result;
		} else {
			obj.setMobile(mobile);
		}
		// The updated user travels to editInfo inside paramsvo's obj, so setObj must come before
		// the call.
		paramsvo.setObj(obj);
		uctUserManager.editInfo(paramsvo);
		result.setEntity("T");
		result.setMessage("手机号修改成功");
		return result;
	}

	/**
	 * 根据用户名查找用户
	 * @param userEname
	 * @return
	 */
	public Object getInfoByEname(String userEname) {
		// Query index 3 of uctUserDao is bound with the userEname parameter under the
		// "ByUserEname" key; execute casts the single result to UctUser.
		String hql = uctUserDao.getSql(3); 
		MethodParam param = new MethodParam("ByUserEname", "",hql, "com.norvevo.passport.entity.UctUser");
		param.setParams("userEname", userEname);
		return uctUserDao.selectSingle(param);
	}
	
	
	/**
	 * 根据手机号查找用户
	 * @param mobile
	 * @return
	 */
	public Object getInfoByMobile(String mobile) {
		// Same pattern as the name lookup, but uses query index 5 with the mobile parameter under
		// the "ByMobile" key.
		String hql = uctUserDao.getSql(5); 
		MethodParam param = new MethodParam("ByMobile", "",hql, "com.norvevo.passport.entity.UctUser");
		param.setParams("mobile", mobile);
		return uctUserDao.selectSingle(param);
	}

	public IDao getUctUserDao() {
		return uctUserDao;
	}

	public UctUserManager getUctUserManager() {
		return uctUserManager;
	}

}
