/*
 * Authenticates a user for token-based login and issues a signed JWT. execute rejects blacklisted
 * callers with code 1007, otherwise innerLogin loads the user, checks the password, the error-lock
 * cache and the user status, resolves the audience list, signs a one-hour JWT and stores a Token
 * in PassPortConst under "uni_" + code. Result codes are 1000 success, 1002 missing input,
 * disabled user or signing/authorization failure, 1004 wrong name or password, 1006 locked and
 * 1007 blacklisted. blackRosterDao must be injected; it also serves the OutwardSys lookups.
 */
package com.norvevo.passport.service.plugins;

import com.alibaba.fastjson.JSONObject;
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
import com.norvevo.passport.entity.OutwardSys;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.jwt.CommonResponse;
import com.norvevo.passport.jwt.JwtUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.StrUtil;

import java.util.Date;
import java.util.List;

/**
 * 登陆用户验证 用于jwt的登录方式
 */
public class LoginUserForJwtPlugin extends SuperPluginConnector {
	/**
	 * 登陆黑名单Dao
	 */
	protected IDao blackRosterDao;

	/**
	 * 执行登录校验 返回code为1000表示成功 否则为失败
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		// 获取请求ip
		String remoteIp = Validator.getDefaultStr(String.valueOf(vo.getParams("remoteIp")),
				String.valueOf(vo.getParams("addressIP")));
		CommonResponse res = new CommonResponse();// 用于返回结果

		// innerLogin reads the user from vo.getObj(), so a user built from request parameters is
		// attached back to vo here.
		UctUser uctUser = (UctUser) vo.getObj();
		if (null == uctUser) {// 请求参数
			uctUser = new UctUser();
			uctUser.setUserEname(String.valueOf(vo.getParams("userEname")));
			uctUser.setUserPass(String.valueOf(vo.getParams("userPass")));
			uctUser.setOrgEname(String.valueOf(vo.getParams("orgEname")));
			vo.setObj(uctUser);
		}
		// The blacklist check runs before any credential check, so a blacklisted caller gets 1007
		// even with a wrong password.
		BlackRoster br = (BlackRoster) getBrInfoByIp(remoteIp, uctUser.getUserEname());
		if (null != br) {
			res.setCode(1007);
			res.setMsg("用户已被列入黑名单");
			return res;
		}
		return innerLogin(vo, remoteIp);
	}

	/**
	 * 内部登录
	 * 
	 * @param vo
	 * @param remoteIp
	 * @return
	 * @throws Exception
	 */
	private Object innerLogin(ParamsVo vo, String remoteIp) throws Exception {
		UctUser uctUser = (UctUser) vo.getObj();
		CommonResponse res = new CommonResponse();// 用于返回结果
		if (Validator.isNull(uctUser.getUserEname())) {
			res.setCode(1002);
			res.setMsg("用户名不能为空");
			return res;
		}
		if (Validator.isNull(uctUser.getUserPass())) {
			res.setCode(1002);
			res.setMsg("密码不能为空");
			return res;
		}
		// When synFlag is "1", the final setToken call receives true.
		String synFlag = SystemTools.getInstance().getValue("synFlag");// 是否分布式部署
		UctUser obj = (UctUser) this.getInfoByEname(vo);
		if (!Validator.isEmpty(obj)) {// 判断不是空用户
			String userEname = obj.getUserEname();
			String upass = uctUser.getUserPass();
			// The stored password is compared case-insensitively with the submitted value; a
			// mismatch records a failure through setErrToken and ends with 1004.
			if (obj.getUserPass().equalsIgnoreCase(upass)) {
				// Failure entries are keyed by remoteIp + userEname, the same key that is removed
				// after a successful login below.
				LonErrToken tokenE = (LonErrToken) SystemTools.getInstance().getCache("loginErrToken")
						.getCacheCloneByKey(remoteIp + userEname);
				if (!Validator.isEmpty(tokenE)) {
					// A correct password is still refused with 1006 only when checkErrToken and
					// isWaitCount both report the lock; the attempt is recorded again first.
					if (LoginCacheErrTimer.getInstance().checkErrToken(remoteIp, obj.getUserEname())) {
						if (LoginCacheErrTimer.getInstance().isWaitCount(tokenE)) {
							LoginCacheErrTimer.getInstance().setErrToken(vo, remoteIp, null, obj);
							res.setCode(1006);
							res.setMsg("用户已被锁定");
							return res;
						}
					}
				}
				// A missing status counts as 10000; -1 and 0 are rejected, and any other value
				// passes.
				Integer userStatus = obj.getUserStatus();
				if (Validator.isEmpty(userStatus)) {
					userStatus = 10000; // 默认为正常
				}
				if (userStatus == -1) {
					res.setCode(1002);
					res.setMsg("用户已留痕删除,请联系系统管理员");
					return res;
				}
				if (userStatus == 0) {
					res.setCode(1002);
					res.setMsg("用户已停用,请联系系统管理员");
					return res;
				}

				if (StrUtil.isNotNull(uctUser.getOrgEname())) {
					obj.setOrgEname(uctUser.getOrgEname());
				}
				Token token = new Token();
				token.setLoginTime(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
				// 创建code代码
				String clientid = String.valueOf(vo.getParams("clientid"));
                // code随意生成一个MD5加密值即可
				String code = MD5Utils
						.MD5(clientid + Validator.generate());

				if (StrUtil.isNotNull(uctUser.getOrgEname())) {
					obj.setOrgEname(uctUser.getOrgEname());
				}
				// 保存用户信息 用于存到JWT中
				String subject = JwtUtil.newInstance().generalSubject(obj);
				// 返回系统信息
				String auds = getAudBySysEname(clientid, remoteIp);
				if (Validator.isNull(auds)) {
					res.setCode(1002);
					res.setMsg("没有被授权使用");
					return res;
				}
				// 3600000 ms gives the JWT a lifetime of 60 minutes.
				String tokenId = JwtUtil.newInstance().uniCreateJwt("jwt", code, auds, 3600000l, subject);
				if (Validator.isNull(tokenId)) {
					res.setCode(1002);
					res.setMsg("证书签名失败");
					return res;
				}
				// 用户名称
				String desEname = DesUtils.getInstance().encrypt(userEname);
				// The response carries the plain userEname, while the stored Token keeps it
				// DES-encrypted.
				JSONObject jo = new JSONObject();
				jo.put("token", tokenId);
				jo.put("code", code);
				jo.put("domain", SystemTools.getInstance().getValue("sys_domain"));
				jo.put("userEname", userEname);
				res.setCode(1000);
				res.setData(jo.toString());
				SystemTools.getInstance().getCache("loginErrToken").removeCacheObject(remoteIp + userEname);

				token.setTokenId(tokenId);// token
				token.setUserEname(desEname);
				token.setUserCname(obj.getUserCname());
				token.setEmail(StrUtil.isNull(obj.getEmail()) ? "" : DesUtils.getInstance().encrypt(obj.getEmail()));
				token.setMobile(StrUtil.isNull(obj.getMobile()) ? "" : DesUtils.getInstance().encrypt(obj.getMobile()));// 用户的手机号
				token.setUserId(code); // 用户随机标识
				LoginInfo loginInfo = null;
				// A caller-supplied loginInfo is reused and gets the tokenId; otherwise a new one
				// is filled with IP, name, current time and clientid.
				if (null == vo.getParams("loginInfo")) {
					loginInfo = new LoginInfo();
					loginInfo.setLgnLastipaddress(remoteIp);// IP

					loginInfo.setUserEname(userEname);
					loginInfo.setLgnLasttime(DateUtils.Now.fmt_yyyyMMdd_HHmmss());
					loginInfo.setSysEname(clientid);// 请求系统标识
				} else {
					loginInfo = (LoginInfo) vo.getParams("loginInfo");
					loginInfo.setTokenId(tokenId);
				}
				token.setLoginInfo(loginInfo);
				PassPortConst.detLonErrToken(remoteIp, obj.getUserEname());
				PassPortConst.setToken(("1".equals(synFlag)) ? true : false, "uni_" + code, token);
				return res;
			} else {
				LoginCacheErrTimer.getInstance().setErrToken(vo, remoteIp, null, obj);
			}
		} else {
			LoginCacheErrTimer.getInstance().setErrToken(vo, remoteIp, null, obj);
		}
		// Unknown users and wrong passwords reach the same 1004 reply after the failure has been
		// recorded.
		res.setCode(1004);
		res.setMsg("登录信息有误");
		return res;
	}

	/**
	 * 获取黑名单的信息
	 * 
	 * @param reqIp
	 * @param userEname
	 * @return
	 */
	public Object getBrInfoByIp(String reqIp, String userEname) {

		// Starts from the DAO's SQL at index 4 and appends the IP clause only when reqIp is
		// non-null; both parameters are bound either way.
		String sql = blackRosterDao.getSql(4);
		if (!Validator.isNull(reqIp)) {
			sql += " and brIpaddress :=brIpaddress ";
		}
		MethodParam param = new MethodParam("ByIpOrUserEname", "", sql, BlackRoster.class.getName());
		param.setParams("brIpaddress", reqIp);
		param.setParams("brAccount", userEname); // 用户名
		return blackRosterDao.selectSingle(param);
	}

	public void setBlackRosterDao(IDao blackRosterDao) {
		this.blackRosterDao = blackRosterDao;
	}

	/**
	 * Builds the comma-separated JWT audience for a client system. An empty name returns "". A
	 * name matching the configured otherGO value (ignoring case) returns that value. Otherwise the
	 * OutwardSys row is loaded, and a missing row or sysStatus "1" returns "". If its sysInterface
	 * is "1", every system with sysInterface "1" and sysStatus "0" is appended. Example: client
	 * "a" with active peers "b" and "c" gives "a,b,c".
	 */
	@SuppressWarnings("unchecked")
	private String getAudBySysEname(String sysEname, String ip) {
		if (Validator.isNull(sysEname)) {
			return "";
		}
		String goOn = SystemTools.getInstance().getValue("otherGO");
		if (goOn.equalsIgnoreCase(sysEname)) {// 如果是另外的系统
			return goOn;
		}
		MethodParam param = new MethodParam("BySysEname", "", "", OutwardSys.class.getName());
		param.setParams("sysEname", sysEname);
		OutwardSys outwardSys = (OutwardSys) this.blackRosterDao.selectSingle(param);
		if (Validator.isEmpty(outwardSys)) {
			return "";
		}
		// 系统状态为1时不授权
		if ("1".equals(outwardSys.getSysStatus())) {
			return "";
		} else {
			String aud = outwardSys.getSysEname();
			// 即外部系统的名称是所有的
			if ("1".equals(outwardSys.getSysInterface())) {
				// 需要将所有的name拿过来
				param = new MethodParam("ByProperty", "", "", OutwardSys.class.getName());
				param.setParams("sysInterface", "1");
				param.setParams("sysStatus", "0");
				List list = this.blackRosterDao.select(param);
				if (!Validator.isEmpty(list)) {
					for (int i = 0; i < list.size(); i++) {
						OutwardSys os = (OutwardSys) list.get(i);
						// The requesting system is already first in aud, so it is skipped here to
						// avoid listing it twice.
						if (outwardSys.getSysEname().equals(os.getSysEname())) {

						} else {
							aud += "," + os.getSysEname();
						}
					}
				}
			}
			return aud;
		}
	}
}
