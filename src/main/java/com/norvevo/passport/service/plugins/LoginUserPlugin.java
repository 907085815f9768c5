/*
 * Verifies a login for the session-token flow and returns Boolean true only on success. execute
 * checks the blacklist, loads the user by mobile or by name, applies the error-lock check and an
 * optional per-system permission check, then builds a Token and stores it in PassPortConst under
 * tokenId. Permission refusals write errorMsg into vo; wrong credentials are recorded through
 * LoginCacheErrTimer. loginInfoManager and blackRosterDao must be injected before use.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.UctCoreClient;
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
import com.norvevo.tools.StrUtil;

import java.util.Date;
import java.util.List;

/**
 * 登陆用户验证
 */
public class LoginUserPlugin extends SuperPluginConnector{
	/**
	 * 登陆黑名单Dao
	 * 
	 */
	protected IDao blackRosterDao;
	
	// 用户信息管理类
	private LoginInfoManager loginInfoManager;
	//返回true表示校验成功 否则为校验失败
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		boolean flag=false;
		
		String tokenId = vo.getParamsToStr("tokenId");
		String sessionId = vo.getParamsToStr("sessionId");
		String remoteIp = vo.getParamsToStr("remoteIp");//获取请求ip
		
		String synFlag = ConfigUtil.getInstance().getValueByKey("synFlag");
		String ifMobile = vo.getParamsToStr("ifMobile");
		
		// vos is the same object typed for UctUser; vo must carry a UctUser, since getObj() is
		// dereferenced below.
		ParamsVo<UctUser> vos=vo;
		// 验证黑名单
		BlackRoster br = (BlackRoster)getBrInfoByIp(vo);
		
		if(!Validator.isEmpty(br)){
			LonErrToken token = new LonErrToken();// 创建登陆次数
			// A blacklist hit writes a LonErrToken with count "12" and the blacklist creation time
			// under remoteIp + brAccount, then returns false.
			token.setLoginCount("12");// 创建未成功登陆次数
			token.setLoginTime(br.getBrCreatetime());// 登陆时间
			token.setUserEname(vos.getObj().getUserEname());
			//登陆缓存ID由IP和用户名拼接处理
			token.setCacheId(remoteIp+br.getBrAccount());
			PassPortConst.setLonErrToken(remoteIp, br.getBrAccount(), token);
			return flag;
		}
		UctUser obj = null;
		if("true".equals(ifMobile)){
			obj = (UctUser) this.getInfoByMobile(vo.getParamsToStr("userMoblie"));
		}else{
			obj = (UctUser) this.getInfoByEname(vo);
		}
		if(!Validator.isEmpty(obj)){//判断不是空用户
			
			String upass = (String)vo.getParams("userPass");
			
			// When ifMobile is "true", the password is not compared; finding the user by mobile is
			// enough.
			if("true".equals(ifMobile)|| obj.getUserPass().equalsIgnoreCase(upass)){
				LonErrToken tokenE = PassPortConst.getLonErrToken(remoteIp, obj.getUserEname());
				if(!Validator.isEmpty(tokenE)){
					if(LoginCacheErrTimer.getInstance().checkErrToken(remoteIp, obj.getUserEname())){
						if(LoginCacheErrTimer.getInstance().isWaitCount(tokenE)){
							LoginCacheErrTimer.getInstance().setErrToken(vos, remoteIp, br, obj);						
							return false;
						}
					}
				}
				/**
				 * 判断用户是否具有要接入系统的权限 如果没有接入权限 则停止登录
				 */
				String reqSysCode = vo.getParamsToStr("reqSysCode");
				// The check is skipped when reqSysCode is empty or userType is "manager";
				// otherwise the user's act list must contain "/" + reqSysCode, for example "/crm"
				// for reqSysCode "crm".
				if(StrUtil.isNotNull(reqSysCode) && !"manager".equals(obj.getUserType())){
					ResultEntity rent = UctCoreClient.searchActListByUser(obj.getUserId(), "0");
					if(rent.getEntity() == null){
						vo.setParams("errorMsg", "您没有系统登录权限");
						return false;
					}
					List<String> acts = (List<String>)rent.getEntity();
					if(!acts.contains("/"+reqSysCode)){
						vo.setParams("errorMsg", "您没有系统登录权限");
						return false;
					}
				}
                //使用查询到的用户名覆盖请求中的用户名
				vos.getObj().setUserEname(obj.getUserEname());
				Token token = new Token();
				token.setLoginTime(DateUtils.format(new Date(),
						"yyyy-MM-dd HH:mm"));// 登陆时间
				// Mobile logins bring no tokenId, so one is created from the user name and written
				// back into vo for the caller.
				if("true".equals(ifMobile)){
					tokenId = PassPortConst.createTokenId(obj.getUserEname());
					vo.setParams("tokenId", tokenId);
				}
				vo.setParams("userId", obj.getUserId());
				token.setTokenId(tokenId);// token
				token.setSessionId(sessionId);//sessionId
				token.setUserId(obj.getUserId());
				flag=true;
				String desEname=DesUtils.getInstance().encrypt(obj.getUserEname());
				token.setUserEname(desEname);//用户名称
				if(! Validator.isNull(obj.getMobile())){
					String desMobile=DesUtils.getInstance().encrypt(obj.getMobile());
					token.setMobile(desMobile);//用户的手机号
				}
				if(! Validator.isNull(obj.getEmail())){
					String desEmail=DesUtils.getInstance().encrypt(obj.getEmail());
					token.setEmail(desEmail);//用户的邮箱
				}
				token.setCustomerType(obj.getCustomerType());
				token.setUserLevel(obj.getUserLevel());
				token.setUserType(obj.getUserType());
				if(! Validator.isNull(obj.getUserCname())){
					token.setUserCname(obj.getUserCname());
				}
				
				ParamsVo<LoginInfo> param = new ParamsVo<LoginInfo>();
				param.setInfoId(obj.getUserEname());
				// The stored LoginInfo is preferred, with the request's "loginInfo" parameter as
				// fallback; one of them must be non-null, since the next lines dereference it.
				LoginInfo loginInfo=(LoginInfo) loginInfoManager.getInfoById(param);
				if(loginInfo==null){
					loginInfo=(LoginInfo) vo.getParams("loginInfo");
				}
				loginInfo.setUserEname(obj.getUserEname());
				loginInfo.setTokenId(tokenId);
				token.setLoginInfo(loginInfo);
				PassPortConst.detLonErrToken(remoteIp, obj.getUserEname());
				// The Token is stored under tokenId after the failure record is cleared; synFlag
				// "1" passes true.
				PassPortConst.setToken(("1".equals(synFlag))?true:false, tokenId, token);
			} else{
				LoginCacheErrTimer.getInstance().setErrToken(vos, remoteIp, br, obj);
			}
		} else{
			LoginCacheErrTimer.getInstance().setErrToken(vos, remoteIp, br, obj);
		}
		return flag;
	}

	/**
	 * 获取黑名单的信息
	 * 
	 * @param vo
	 * @return
	 */
	public Object getBrInfoByIp(ParamsVo<UctUser> vo) {
		

		String remoteIp = (String) vo.getParams("remoteIp");
		String userEname = (String)vo.getParams().get("userEname");

		// Uses the DAO's SQL at index 4, adding the IP clause only when remoteIp is present; the
		// account name is always bound.
		String sql = blackRosterDao.getSql(4);
		if (!Validator.isNull(remoteIp)) {
			sql += " and brIpaddress :=brIpaddress ";
		}
		MethodParam param = new MethodParam("ByIpOrUserEname", "", sql,
				BlackRoster.class.getName());
		param.setParams("brIpaddress", remoteIp);
		param.setParams("brAccount",userEname); //用户名
		
		return blackRosterDao.selectSingle(param);
	}

	public void setLoginInfoManager(LoginInfoManager loginInfoManager) {
		this.loginInfoManager = loginInfoManager;
	}
	public void setBlackRosterDao(IDao blackRosterDao) {
		this.blackRosterDao = blackRosterDao;
	}
	
}
