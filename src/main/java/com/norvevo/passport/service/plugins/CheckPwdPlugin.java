/*
 * Login check that first consults the black roster by IP and user name, and only then compares
 * passwords against the stored user. A black-roster hit writes a token with login count "12" into
 * the "loginErrToken" cache and returns "F" without looking at the password. Otherwise a
 * case-insensitive match answers "T" and removes the cached error token for remoteIp plus
 * userEname, unless that token's wait is active. A mismatch or an unknown user is passed to
 * LoginCacheErrTimer.setErrToken together with the roster row. The entity is always "T" or "F",
 * and the result is always "true".
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.common.LoginCacheErrTimer;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.entity.LonErrToken;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.BlackRosterManager;
import com.norvevo.passport.manager.LoginInfoManager;
import com.norvevo.passport.service.CacheHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 1.此插件用于登录接口调用，根据用户名和密码进行登录验证<br>
 * 2.插件链的vo:<br>
 * ParamsVo.setObj<UctUser>(用户名<br>)
 * 	ParamsVo.setParams("userPass", 密码);
 * 	ParamsVo.setParams("userEname", 用户名);
 * 	ParamsVo.setParams("sessionId", sessionId);
 * 	ParamsVo.setParams("remoteIp", IP);
 * 	ParamsVo.setParams("tokenId", tokenId);
 *********************************************************/
public class CheckPwdPlugin extends SuperPluginConnector {
	/** * 黑名单 */
	protected IDao blackRosterDao;
	/***登录业务操作类*/
	private LoginInfoManager loginInfoManager;
	/** * 处理黑名单业务类*/
	private BlackRosterManager blackRosterManager;
	/**输出时间日期修剪        */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
    /**
	 * 1.此插件用于登录接口调用，根据用户名和密码进行登录验证<br>
	 * 2.插件链的vo:<br>
	 * ParamsVo.setObj<UctUser>(用户名<br>)
	 * 	ParamsVo.setParams("userPass", 密码);
	 * 	ParamsVo.setParams("userEname", 用户名);
	 * 	ParamsVo.setParams("sessionId", sessionId);
	 * 	ParamsVo.setParams("remoteIp", IP);
	 * 	ParamsVo.setParams("tokenId", tokenId);
	 *********************************************************/
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new  ResultEntity();
		result.setResult("true");
		result.setEntity("F");
		result.setMessage("密码不正确");
		String tokenId=(String)vo.getParams("tokenId");
		String sessionId=(String)vo.getParams("sessionId");
		String remoteIp=(String)vo.getParams("remoteIp");
		String synFlag=SystemTools.getInstance().getValue("synFlag");
		
		ParamsVo<UctUser>  vos=(ParamsVo<UctUser>) vo;
		// Runs before the user lookup, so a listed IP or account is refused even when its password
		// is correct.
		BlackRoster br=( BlackRoster)getBrInfoByIp(vo);
		if(!Validator.isEmpty(br)){
			LonErrToken token=new LonErrToken();
			token.setLoginCount("12");
			token.setLoginTime(br.getBrCreatetime());
			token.setUserEname(vos.getObj().getUserEname());
			// The cache key is the IP concatenated with the roster account, with no separator:
			// remoteIp "ipA" and account "bob" give "ipAbob". The password branch reads remoteIp
			// plus the login name, so both use the same key when the roster account equals that
			// name.
			token.setCacheId(remoteIp+br.getBrAccount());
			CacheHelper.getInstance().getCache("loginErrToken").createCacheObject(remoteIp+br.getBrAccount(), token);
			result.setMessage("账户登录12次,已被系统锁定");
			return result;
		}
		String userEname = ((UctUser) vo.getObj()).getUserEname();
		UctUser obj = (UctUser) getInfoByEname(userEname);
		if(!Validator.isEmpty(obj)){
			String upass=(String)vo.getParams("userPass");
			// Unlike CheckPassPlugin, this comparison ignores case, so "Secret" matches a stored
			// "secret".
			if (obj.getUserPass().equalsIgnoreCase(upass)) {
				//先判断是否登录错误3次
				LonErrToken tokenE=(LonErrToken) CacheHelper.getInstance().getCache("loginErrToken").getCacheCloneByKey(remoteIp+obj.getUserEname());
				if(!Validator.isEmpty(tokenE)){
					// With an active wait, a correct password is still refused with a generic
					// message and passed to setErrToken. The reply therefore says nothing about
					// whether the password was right.
					if(LoginCacheErrTimer.getInstance().isWaitCount(tokenE)){
						LoginCacheErrTimer.getInstance().setErrToken(vos, remoteIp, br, obj);
						result.setMessage("信息错误");
						return result;
					}
				}
				result.setEntity("T");
				result.setMessage("密码正确");
				CacheHelper.getInstance().getCache("loginErrToken").removeCacheObject(remoteIp+obj.getUserEname());
				
			}else{
				LoginCacheErrTimer.getInstance().setErrToken(vos, remoteIp, br, obj);
				
			}
		}else{
			// An unknown user also reaches setErrToken, with obj empty here, so attempts on absent
			// names take the same path as wrong passwords.
			LoginCacheErrTimer.getInstance().setErrToken(vos, remoteIp, br, obj);
		}
		
		return result;
	}
	
	/**
	 * Reads remoteIp and userEname from the vo and runs statement 4 of the black-roster DAO under
	 * the "ByIpOrUserEname" key, binding both values. The IP clause is appended only when remoteIp
	 * is non-blank. The returned row is tested with Validator.isEmpty by execute.
	 */
	public Object getBrInfoByIp(ParamsVo<UctUser>  vo ) {
		String remoteIp=(String)vo.getParams("remoteIp");
		String userEname=(String)vo.getParams().get("userEname");
		String sql=blackRosterDao.getSql(4);
		if(!Validator.isNull(remoteIp)){
			sql+=" and brIpaddress :=brIpaddress ";
		}
		MethodParam param=new MethodParam("ByIpOrUserEname", "", sql, BlackRoster.class.getName());
		param.setParams("brIpaddress", remoteIp);
		param.setParams("brAccount", userEname);
		return blackRosterDao.selectSingle(param);
	}

	/***登录业务操作类*/
	public void setLoginInfoManager(LoginInfoManager loginInfoManager) {
		this.loginInfoManager = loginInfoManager;
	}
	/** * 黑名单 */
	public void setBlackRosterDao(IDao blackRosterDao ) {
		this.blackRosterDao = blackRosterDao;
	}
	/** * 处理黑名单业务类*/
	public void setBlackRosterManager(BlackRosterManager blackRosterManager) {
		this.blackRosterManager = blackRosterManager;
	}
	
}
