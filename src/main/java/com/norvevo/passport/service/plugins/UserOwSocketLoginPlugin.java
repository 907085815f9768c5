/*
 * Logs a user in by name and password. It requires userEname and userPass, loads the user through
 * SuperPluginConnector.getUserByEname, and on a password match builds a Token. The token holds a
 * new id, DES-encrypted name, email and mobile, the login time and a LoginInfo with addressIP. It
 * is stored by tokenId in Redis when JedisSsoUtil reports Redis caching, otherwise in the
 * "loginToken" cache, and returned as the result entity.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.service.impl.redis.JedisSsoUtil;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.UctUserManager;
import com.norvevo.passport.service.CacheHelper;
import com.norvevo.tools.DateUtils;

import java.util.Date;

/**
 * 用户登陆插件
 * 
 * @fileName UserOwSocketLoginPlugin.java
 */
public class UserOwSocketLoginPlugin extends SuperPluginConnector {
	
	private UctUserManager uctUserManager;
	
	public UserOwSocketLoginPlugin(){}

	public void setUctUserManager(UctUserManager uctUserManager) {
		this.uctUserManager = uctUserManager;
	}

	
	public Object execute(ParamsVo vo) throws Exception {
		// String.valueOf turns a missing addressIP into the text "null" instead of a null
		// reference.
		String addressIP=String.valueOf(vo.getParams("addressIP"));
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		String userEname = (String) vo.getParams("userEname");
		if (Validator.isEmpty(userEname)) {
			result.setEntity("F");
			result.setMessage("用户名不能为空");
			return result;
		} 
		String upass=(String)vo.getParams("userPass");
		if(Validator.isEmpty(upass)){
			result.setEntity("F");
			result.setMessage("密码不能为空");
			return result;
		}
		UctUser obj = (UctUser) this.getInfoByEname(userEname);
		if (!Validator.isEmpty(obj)) {
			if (obj.getUserPass().equalsIgnoreCase(upass)) {
				String randNum = PassportHelper.getInstance().createRandomString(12);
				Token token = new Token();
				// tokenId is the value from Validator.generate() followed by the 12-character
				// random string.
				String tokenId = Validator.generate() + randNum;
				token.setTokenId(tokenId);
				// The encrypted name stored here is what UpdateMobilePlugin and
				// UpdateUserInfoPlugin decrypt and compare with the request's userEname.
				token.setUserEname(DesUtils.getInstance().encrypt(userEname));
				token.setUserCname(obj.getUserCname());
				// The login time is kept at minute precision as text, for example "2000-01-31
				// 09:05".
				token.setLoginTime(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
				token.setEmail(DesUtils.getInstance().encrypt(obj.getEmail()));
				token.setMobile(DesUtils.getInstance().encrypt(obj.getMobile()));
				token.setUserId(obj.getUserId());
				
				result.setEntity(token);
				result.setMessage("登录成功");
				LoginInfo loginInfo=new LoginInfo();
				loginInfo.setLgnLastipaddress(addressIP);
				loginInfo.setUserEname(userEname);
				token.setLoginInfo(loginInfo);
				// Only one store is written per login: Redis when isRedisCache is true, otherwise
				// the loginToken cache from CacheHelper.
				if(JedisSsoUtil.getInstance().isRedisCache()){
					JedisSsoUtil.getInstance().setLoginToken(tokenId, 0,token);
				}else{
					CacheHelper.getInstance().getCache("loginToken").createCacheObject(tokenId, token);
				}
				
			} else {
				result.setEntity("F");
				result.setMessage("密码错误");
				return result;
			}
			
		} else {
			result.setEntity("F");
			result.setMessage("登录信息有误");
			return result;
		}
		return result;
	}
	
	/**
	 * 根据用户名查找用户
	 * @param userEname
	 * @return
	 */
	public Object getInfoByEname(String userEname){
		// This delegates to the inherited getUserByEname, not to a getInfoByEname method of the
		// superclass.
		return super.getUserByEname(userEname);
	}
}
