/*
 * Changes a logged-in user's display name. It checks, in order: a signature is present, the SHA1
 * of tokenId, userEname and userCname equals ptsidg, the token exists, userEname is non-blank and
 * equals the decrypted name in the token, and userCname is non-blank. It then decodes the name,
 * loads the user, sets the new name and saves it through uctUserManager.editInfo. Each failed
 * check returns entity "F" with a message while the result flag stays "true".
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.Native2AsciiUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.UctUserManager;

import java.util.ArrayList;

/**
 * 修改用户中文名插件
 */
public class UpdateCnamePlugin implements PluginConnector {
	protected IDao uctUserDao;
	private UctUserManager uctUserManager;

	public void setUctUserDao(IDao uctUserDao) {
		this.uctUserDao = uctUserDao;
	}
	
	public void setUctUserManager(UctUserManager uctUserManager) {
		this.uctUserManager = uctUserManager;
	}

	
	@Override
	public Object execute(ParamsVo paramsvo) throws Exception {
		
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		
		String tokenId = (String) paramsvo.getParams("tokenId");
		String userEname = (String) paramsvo.getParams("userEname");
		String userCname = (String) paramsvo.getParams("userCname");
		String ptsidg = (String) paramsvo.getParams("ptsidg");// 校验字段
		// SHA1 校验
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(tokenId);
		lst.add(userEname);
		lst.add(userCname);
		// The hash covers userCname before ascii2Native decoding, so the caller must sign the
		// escaped form exactly as sent.
		String macPtsidg = PassportHelper.getInstance().SHA1(lst);
		
		Token token = PassPortConst.getToken(tokenId);
		
		if(Validator.isEmpty(ptsidg)){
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
		if(Validator.isNull(userEname)){
			result.setEntity("F");	
			result.setMessage("用户名不能为空");
			return result;
		}
		// The token stores the login name encrypted with DesUtils, so it is decrypted before
		// comparing.
		String desEname = DesUtils.getInstance().decrypt(token.getUserEname());
		if(!userEname.equals(desEname)){
			result.setEntity("F");	
			result.setMessage("用户名不一致");
			return result;
		}
		if(Validator.isNull(userCname)){
			result.setEntity("F");	
			result.setMessage("用户名不能为空");
			return result;
		}		
		
		// Decoding happens only after every check has passed, and the decoded text is what gets
		// stored.
		userCname=Native2AsciiUtils.getInstance().ascii2Native(userCname);
		
		/**
		 * 查询是否为正有效用户
		 */
		UctUser obj=(UctUser) getInfoByEname(userEname);
		if(Validator.isEmpty(obj)){
			result.setEntity("F");	
			result.setMessage("用户不存在,请确认!");
			return result;
		}
		
		obj.setUserCname(userCname);
		
		// paramsvo is reused to carry the updated user into editInfo.
		paramsvo.setObj(obj);
		uctUserManager.editInfo(paramsvo);
		result.setEntity("T");
		result.setMessage("用户名修改成功");
		return result;
	}
	/**
	 * 按用户名查询
	 * @param userEname
	 * @return
	 */

	public Object getInfoByEname(String userEname){
		// Statement 3 with userEname bound, returning the single matching user via selectSingle.
		String sql = uctUserDao.getSql(3);
		MethodParam param = new MethodParam("ByUserEname","",sql,UctUser.class.getName());/*对象 结果为指定对象*/
		param.setParams("userEname", userEname);
		return uctUserDao.selectSingle(param);		
	}
	public IDao getUctUserDao() {
		return uctUserDao;
	}
	public UctUserManager getUctUserManager() {
		return uctUserManager;
	}
}
