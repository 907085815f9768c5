/*
 * Checks a web login and returns Boolean true only when a Token has been built and cached under
 * the tokenId the caller supplied. execute consults the black roster first, then finds the user
 * through getInfoByEname, which can also match mobile or email depending on system settings. A
 * correct password is still refused while LoginCacheErrTimer reports the error count at its
 * waiting limit, and wrong passwords and unknown users are recorded through setErrToken. On
 * success the stored LoginInfo is loaded through loginInfoManager, the error token for the IP and
 * user is cleared, and the token is stored via PassPortConst.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.LoginCacheErrTimer;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.LonErrToken;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.LoginInfoManager;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OutSideWebLoginPlugin implements PluginConnector {
	protected IDao uctUserDao;
	protected IDao blackRosterDao;
	private LoginInfoManager loginInfoManager;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");


	public void setUctUserDao(IDao uctUserDao) {
		this.uctUserDao = uctUserDao;
	}


	@Override
	public Object execute(ParamsVo vo) throws Exception {
		boolean flag = false;
		// vo's object must be a UctUser: both the black-roster branch and getInfoByEname read its
		// userEname, while getBrInfoByIp reads the userEname parameter instead.
		UctUser uctUser =(UctUser) vo.getObj();
		LoginInfo info =(LoginInfo) vo.getParams("loginInfo");
		String remoteIp = (String) vo.getParams("remoteIp");
		String sessionId =(String)vo.getParams("sessionId");
		String tokenId =(String)vo.getParams("tokenId");
		String userEname =(String)vo.getParams("userEname");
		String userPass =(String)vo.getParams("userPass");
		String sysEname=(String)vo.getParams("sysEname");
		String setCookieUrl =(String)vo.getParams("setCookieUrl");
		
		String goUrl =(String)vo.getParams("goUrl");
		String clientId =(String)vo.getParams("clientId");
		
		String synFlag = ConfigUtil.getInstance().getValueByKey("synFlag");
		//判断该IP是否在黑名单中,如不能登录则直接返回错误
		ParamsVo<UctUser> vos = vo;
			BlackRoster br = (BlackRoster) this.getBrInfoByIp(vo);
			if (!Validator.isEmpty(br)) {
				LonErrToken token = new LonErrToken();
				token.setLoginCount("12");
				token.setLoginTime(br.getBrCreatetime());
				token.setUserEname(vos.getObj().getUserEname());
				token.setCacheId(remoteIp +br.getBrAccount()); 
				PassPortConst.setLonErrToken(remoteIp,br.getBrAccount(), token);
				// Returns Boolean false rather than a ResultEntity; the cached token with count
				// "12", keyed by IP and roster account, marks the account as locked.
				return false;

			}
		UctUser obj = (UctUser)this.getInfoByEname(vo);
		if (!Validator.isEmpty(obj)) {
			String upass =(String) vo.getParams("userPass");
			// The password match ignores letter case, as in the system login.
			if (obj.getUserPass().equalsIgnoreCase(upass)) {
				//判断登录错误次数是否已达锁定值
				LonErrToken tokenE = PassPortConst.getLonErrToken(remoteIp, obj.getUserEname());
				if (!Validator.isEmpty(tokenE)) {
					if (LoginCacheErrTimer.getInstance().checkErrToken(remoteIp, obj.getUserEname())) {
						if (LoginCacheErrTimer.getInstance().isWaitCount(tokenE)) {
							LoginCacheErrTimer.getInstance().setErrToken(vo, remoteIp, null, obj);
							return false;
						}
					}
				}
				Token token = new Token();
				token.setLoginTime(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
				// The tokenId comes from the request rather than being generated here, and it is
				// written back into vo's parameters.
				vo.setParams("tokenId",tokenId);			
				token.setUserId(obj.getUserId());
				token.setTokenId(tokenId);
				token.setSessionId(sessionId);
				flag = true;
				String desEname = DesUtils.getInstance().encrypt(obj.getUserEname());
				token.setUserEname(desEname);
				if (!Validator.isNull(obj.getMobile())) {
					String desMobile = DesUtils.getInstance().encrypt(obj.getMobile());
					token.setMobile(desMobile);
				}
				if (!Validator.isNull(obj.getEmail())) {
					String desEmail = DesUtils.getInstance().encrypt(obj.getEmail());
					token.setEmail(desEmail);
				}
				if (!Validator.isNull(obj.getUserCname())) {
					token.setUserCname(obj.getUserCname());
				}
				//LoginInfo
				ParamsVo<LoginInfo> param=new ParamsVo<LoginInfo>();
				param.setInfoId(obj.getUserEname());
				// LoginInfo is loaded from loginInfoManager using the username as id, whereas the
				// system login builds a fresh one.
				LoginInfo loginInfo  =(LoginInfo) loginInfoManager.getInfoById(param);
				token.setLoginInfo(loginInfo);
				PassPortConst.detLonErrToken(remoteIp, obj.getUserEname());  
				PassPortConst.setToken("1".equals(synFlag), tokenId, token);
			} else {
				//密码错误写入cache
				LoginCacheErrTimer.getInstance().setErrToken(vos, remoteIp, br, obj);
			}
		} else {
			//登录错误写入cache
			LoginCacheErrTimer.getInstance().setErrToken(vos, remoteIp, br, obj);	
		}
		// flag becomes true only after the password branch passes the lock check, so every other
		// path returns false.
		return flag;
	}

	/**
	 * Builds the user query from DAO SQL number 3. When mobileLogin is "1" an OR clause also
	 * matches the mobile column, and when emailLogin is "1" another matches email, all against the
	 * same input. For example, with both on, "abc" is tried as username, mobile and email. Returns
	 * null without querying when the name is empty.
	 */
	@SuppressWarnings("unchecked")
	public Object getInfoByEname(ParamsVo<UctUser> vo) {
		String userEname = vo.getObj().getUserEname();
		if(Validator.isNull(userEname))return null;
		String sql = uctUserDao.getSql(3);
		String mobileLogin = SystemTools.getInstance().getValue("mobileLogin");
		String emailLogin = SystemTools.getInstance().getValue("emailLogin");
		if("1".equals(mobileLogin)) sql += "or mobile :=userEname ";
		if("1".equals(emailLogin)) sql += "or email :=userEname ";
		MethodParam param = new MethodParam("ByUserEname", "", sql,
				"com.norvevo.passport.entity.UctUser");

		param.setParams("userEname", userEname);
		if("1".equals(mobileLogin)) param.setParams("mobile", userEname);
		if("1".equals(emailLogin)) param.setParams("email", userEname);
		return uctUserDao.selectSingle(param);
	}
	/**
	 * Same black-roster lookup as in the system login: SQL number 4, with the account bound from
	 * the userEname parameter and the IP condition added only when remoteIp is present.
	 */
	@SuppressWarnings("unchecked")
	public  Object getBrInfoByIp(ParamsVo<UctUser> vo){
		String  remoteIp = (String) vo.getParams("remoteIp");
		String  userEname = (String) vo.getParams().get("userEname");
		String sql=blackRosterDao.getSql(4);
		if(!Validator.isNull(remoteIp))sql +=" and brIpaddress :=brIpaddress ";
		MethodParam param = new MethodParam("ByIpOrUserEname","",sql,BlackRoster.class.getName());
		param.setParams("brIpaddress", remoteIp);
		param.setParams("brAccount",userEname);
		return blackRosterDao.selectSingle(param);
	}
	public void setLoginInfoManager(LoginInfoManager loginInfoManager) {
		this.loginInfoManager = loginInfoManager;
	}

	public void setBlackRosterDao(IDao blackRosterDao) {
		this.blackRosterDao = blackRosterDao;
	}

}
