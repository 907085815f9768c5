/*
 * Authenticates a login request from an outside system and, on success, builds a session Token and
 * stores it through PassPortConst. execute first rejects empty input and checks the black roster
 * for the IP and account. It then loads the user through the inherited getUserByEname and compares
 * the password. Next it checks the status codes, the cached error count and, when reqSysCode is
 * given, the user's access list. Failed password attempts are recorded through LoginCacheErrTimer,
 * a successful login clears the cached error token for that IP and user, and failures are reported
 * as entity "F" with a message.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.client.UctCoreClient;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.database.constant.Validator;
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
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;

import java.util.Date;
import java.util.List;

public class OutSideSysLoginPlugin extends SuperPluginConnector {
	
	/**
	 * Injected by setBlackRosterDao; getBrInfoByIp calls getSql on it, so it must be set before
	 * execute runs.
	 */
	protected IDao blackRosterDao;


	
	
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		
		// String.valueOf turns a missing addressIP into the text "null", which then becomes part
		// of the error-cache keys built below.
		String addressIP = String.valueOf(vo.getParams("addressIP"));
		ResultEntity result= new ResultEntity();
		result.setResult("true");
		boolean isCheckPassFlag = true;
		// Only the exact value "F" turns the password check off; a missing parameter becomes
		// "null" and leaves checking on.
		if("F".equals(String.valueOf(vo.getParams("isCheckPass")))){
			isCheckPassFlag = false;
		}
		String userEname = (String) vo.getParams("userEname");
		if (Validator.isEmpty(userEname)) {
			result.setEntity("F");
			result.setMessage("用户名不能为空");
			return result;
		}
		String upass = (String) vo.getParams("userPass");
		if (isCheckPassFlag && Validator.isEmpty(upass)) {
			result.setEntity("F");
			result.setMessage("密码不能为空");
			return result;
		}
		
		ParamsVo<UctUser> vos = vo;
		 
			// A matching black-roster row locks the login before the user is even loaded: a
			// LonErrToken with count "12" and the roster's creation time is cached under this IP
			// and the roster account, so later attempts see the account as locked.
			BlackRoster br = (BlackRoster) this.getBrInfoByIp(vo);
			if (!Validator.isEmpty(br)) {
				LonErrToken token = new LonErrToken();
				token.setLoginCount("12");
				token.setLoginTime(br.getBrCreatetime());
				token.setUserEname(userEname);
				token.setCacheId(addressIP +br.getBrAccount()); 
				PassPortConst.setLonErrToken(addressIP,br.getBrAccount(), token);
				result.setEntity("F");
				result.setMessage("账户已被锁定");
				return result;

			}
		
		UctUser obj = (UctUser)this.getInfoByEname(userEname);
		if (!Validator.isEmpty(obj)) {
			// Stored and submitted passwords are compared ignoring letter case; when isCheckPass
			// is "F" this test is skipped and any upass passes.
			if (isCheckPassFlag && !obj.getUserPass().equalsIgnoreCase(upass)) {
				result.setEntity("F");
				result.setMessage("登录信息有误");
				// br is always null here, because a non-null black-roster entry already returned
				// above.
				LoginCacheErrTimer.getInstance().setErrToken(vos, addressIP, br, obj);
				 				
				return result;
			} else {
				String delStatus = obj.getDelStatus();
				Integer userStatus = obj.getUserStatus(); 
				// Missing status values default to 10000 and "E", and both fall into the first
				// rejection branch, so a user without status data cannot log in.
				if(Validator.isEmpty(userStatus)) userStatus= 10000;//当前用户状态
				if(Validator.isEmpty(delStatus)) delStatus="E";
				
				// The checks run in order: abnormal (10000 or "E"), deleted ("T" or -1), then
				// disabled (0); any other combination goes on to login.
				if (userStatus==10000 || "E".equals(delStatus)) {
					result.setEntity("F");
					result.setMessage("用户状态异常,请联系系统管理员");
					return result;
				} else if ("T".equals(delStatus) || userStatus==-1) {
					result.setEntity("F");
					result.setMessage("用户已留痕删除,请联系系统管理员");
					return result;
				} else if (userStatus==0) {
					result.setEntity("F");
					result.setMessage("用户已停用,请联系系统管理员");
					return result;
				} else {
					// A correct password can still be refused: if an error token is cached for
					// this IP and user, LoginCacheErrTimer decides whether it is still in force
					// and has reached the waiting count, and if so the attempt is recorded again
					// and the account is reported locked.
					LonErrToken tokenE = PassPortConst.getLonErrToken(addressIP, obj.getUserEname());
					if (!Validator.isEmpty(tokenE)) {
						if (LoginCacheErrTimer.getInstance().checkErrToken(addressIP, obj.getUserEname())) {
							if (LoginCacheErrTimer.getInstance().isWaitCount(tokenE)) {
								LoginCacheErrTimer.getInstance().setErrToken(vos, addressIP, br, obj);
								result.setEntity("F");
								result.setMessage("账户已被锁定");
								return result;
							}
						}
					}
					
					String reqSysCode = vo.getParamsToStr("reqSysCode");
					//检测是否有登录系统权限
					if(StrUtil.isNotNull(reqSysCode) && !"manager".equals(obj.getUserType())){
						ResultEntity rent = UctCoreClient.searchActListByUser(obj.getUserId(), "0");
						if(rent.getEntity() ==null ){
							result.setEntity("F");
							result.setMessage("您没有系统登录权限");
							return result;
						}
						List<String> acts = (List<String>) rent.getEntity();
						if(!acts.contains("/"+reqSysCode)){
							result.setEntity("F");
							result.setMessage("您没有系统登录权限");
							return result;
						}
					}
					
					//生成Token
					Token token = new Token();
					// The username, email and mobile go into the token encrypted by DesUtils,
					// while LoginInfo below keeps the plain username.
					String tokenId = PassPortConst.createTokenId(obj.getUserEname());
					String db_userEname = obj.getUserEname();
					token.setTokenId(tokenId);
					token.setUserEname(DesUtils.getInstance().encrypt(db_userEname));
					token.setUserCname(obj.getUserCname());
					token.setLoginTime(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
					if (StrUtil.isNotNull(obj.getEmail())) {

						token.setEmail(DesUtils.getInstance().encrypt(obj.getEmail()));
					}
					if (StrUtil.isNotNull(obj.getMobile())) {
						token.setMobile(DesUtils.getInstance().encrypt(obj.getMobile()));
					}
					token.setUserId(obj.getUserId());
					result.setEntity(token);
					result.setMessage("登录成功");
					
					LoginInfo loginInfo = new LoginInfo();
					loginInfo.setLgnLastipaddress(addressIP);
					loginInfo.setUserEname(db_userEname);
					token.setLoginInfo(loginInfo);
					token.setCustomerType(obj.getCustomerType());
					token.setUserLevel(obj.getUserLevel());
					token.setUserType(obj.getUserType());
					// The error token is cleared only after every check has passed, so rejected
					// attempts keep their counts.
					PassPortConst.detLonErrToken(addressIP, obj.getUserEname());
					// A synFlag of "1" in the configuration passes true to setToken; any other
					// value, including a missing one, passes false.
					String synFlag = ConfigUtil.getInstance().getValueByKey("synFlag");
					PassPortConst.setToken("1".equals(synFlag), tokenId, token);
				}
			}
		} else {
			result.setEntity("F");
			result.setMessage("登录信息有误");
			
			return result;

		}

		return result;
	}
	
	/**
	 * Builds a message for the cached error count: counts 3, 6, 9 and 12 use zh_CN message
	 * templates with the token's mim as parameter, any other count uses a fixed text with the
	 * count. Returns "" when no token is cached; Integer.parseInt throws if the stored count is
	 * not numeric.
	 */
	private String checkErrorToken(String remoteIp, UctUser user) {
		LonErrToken token = PassPortConst.getLonErrToken(remoteIp, user.getUserEname());
		String msg = "";
		if (!Validator.isEmpty(token)) {
			String errCount = token.getLoginCount();
			String mim = token.getMim();
			int count = Integer.parseInt(errCount);
			String[] params = { mim };
			if (3 == count)
				msg = SpringContextLoader.getMessage("zh_CN", "login_err_3", params, "");
			else if (6 == count)
				msg = SpringContextLoader.getMessage("zh_CN", "login_err_6", params, "");
			else if (9 == count)
				msg = SpringContextLoader.getMessage("zh_CN", "login_err_9", params, "");
			else if (12 == count)
				msg = SpringContextLoader.getMessage("zh_CN", "login_err_12", params, "");
			else {
				msg = "您已登录错误" + errCount + "次,请在认真填写登录信息";
			}
		}

		return msg;
	}
	@Override
	public Object getInfoByEname(String userEname) {
		return super.getUserByEname(userEname);
	}
	
	/**
	 * Loads one black-roster row with DAO SQL number 4, binding brAccount to the userEname
	 * parameter; the IP condition is appended only when remoteIp is present. The IP comes from
	 * remoteIp, not from the addressIP that execute uses.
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
	 
	public void setBlackRosterDao(IDao blackRosterDao) {
		this.blackRosterDao = blackRosterDao;
	} 
}
