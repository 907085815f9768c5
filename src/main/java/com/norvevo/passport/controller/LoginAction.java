/*
 * Runs passport sign-in over HTTP: two login endpoints, the pages shown after login, a redirect
 * guard and an endpoint that issues SMS codes. login.action checks a client-side MD5 of the form
 * and then a captcha or a cached SMS code. It also checks a SHA1 over the sorted URL parameters
 * and the user's state, then delegates to uctUserManager with method key "login"; on success it
 * sets cookies and queues a login log. login is the code-flow variant: it calls "userState" and
 * then "jwtLogin", and appends the returned code to the redirect URL. sendSmsCode writes the code
 * into the "mobile_validation" cache, which login.action later reads back under the same "mobile_"
 * key.
 */
package com.norvevo.passport.controller;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.AouthSecurity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.service.impl.redis.JedisUtil;
import com.norvevo.cache.service.impl.redis.RedisCoreFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.UctCoreClient;
import com.norvevo.client.common.SmsUtil;
import com.norvevo.database.datasource.ConnctionData;
import com.norvevo.passport.aop.LoginAopRunable;
import com.norvevo.passport.aop.PassportTheardPool;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.LonErrToken;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.jwt.CommonResponse;
import com.norvevo.passport.manager.UctUserManager;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.tools.UUIDUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.entity.Act;

import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every mapping here sits under /passport/login/, and view names are built from getPrefix().
 */
@Controller
@RequestMapping({ "/passport/login/" })
public class LoginAction extends SsoBaseAction<UctUser> {
	
	// Runs every backend login step; the operation is chosen by the method key set on each
	// ParamsVo passed to execute.
	@Autowired
	private UctUserManager uctUserManager;

	// Field initializers call the overridden getPrefix, which returns a literal, so these become
	// "/passport/passport-success" and "/passport/passport-request".
	private final String LOGIN_SUCCESS = getPrefix() + "success";
	private final String LOGIN_REQUEST = getPrefix() + "request";

	// Read once when the controller is built; login.action reloads it when the config file has
	// changed or the value is empty, while login uses the field as it stands.
	private String COOKIENAME = ConfigUtil.getInstance().getValueByKey("cookieName");
	
	private JedisUtil jedisUtil ;
	private final String mobile_key = "ius_mobile_obj_";
	// On first call, takes the JedisUtil singleton and attaches the pool from RedisCoreFactory;
	// later calls return the stored reference.
	private JedisUtil getJedisUtil(){
		if(jedisUtil == null){
			jedisUtil = JedisUtil.getInstance() ;
			jedisUtil.setJedisPool(RedisCoreFactory.getInstance().getJedisPool());
		}
		return jedisUtil ;
	}

	// Returns a ResultMsg for every failure and for an already-logged-in user; on success it
	// returns a Map holding tokenId, flag "T" and msg set to the redirect URL.
	@RequestMapping({"login.action"})
	
	@ResponseBody
	public Object login(HttpServletRequest request, HttpServletResponse response, UctUser user) {

		String formStr  = request.getParameter("formStr");
		String sysEname = request.getParameter("sys");
		String setCookieUrl = request.getParameter("cset");
		String goUrl 	= request.getParameter("go");
		String clientId = request.getParameter("_client");
		String tokenCookie = PassportHelper.getInstance().getCurrCookie(request);
		
		//其他第三方移动系统
		String goOn 	= ConfigUtil.getInstance().findValueByKey("otherGO");
		
		String service_url = ConfigUtil.getInstance().findValueByKey("rpc_service_url");
		
		ResultMsg rmsg = new ResultMsg("F", "登录信息有误");

		Token tokenc = PassPortConst.getToken(tokenCookie);
		//用户已经登陆

		if (!Validator.isEmpty(tokenc)) {
			rmsg.setFlag("T");
			rmsg.setMsg("跳转页面");
			return rmsg;
		}
		
		String reqIp = RequestTools.getIp(request);
		
		// formStr must equal MD5(MD5(cset + _client + userEname + userPass) + "sysLogin"); for
		// example, cset "a", _client "b", name "u" and password "p" give MD5(MD5("abup") +
		// "sysLogin"). A missing parameter is concatenated as the text "null".
		String md5Form = MD5Utils.MD5(setCookieUrl + clientId
				+ user.getUserEname() + user.getUserPass());

		String md5Str = MD5Utils.MD5(md5Form + "sysLogin");
		logger.info(
				"setCookieUrl = {}; clientId = {}; md5Str = {}; formStr = {}; userName = {}; requestId = {};",
				setCookieUrl, clientId, md5Str, formStr, user.getUserEname(), reqIp);
		if (!(md5Str.equals(formStr))) {
			rmsg.setMsg("系统检测到请求信息被篡改!");
			return rmsg;
		}
		// With no go parameter, the redirect defaults to login.url followed by jump.url from
		// config.
		if (Validator.isNull(goUrl)) {
			goUrl = ConfigUtil.getInstance().findValueByKey("login.url");
			goUrl = goUrl + ConfigUtil.getInstance().findValueByKey("jump.url");
		}
		
		boolean flag_op = false ;
		String loginType = request.getParameter("loginType");
		boolean mobileLoginMark = false;
		// loginType "2" selects SMS login: userEname then carries the mobile number and userPass
		// carries the SMS code, which changes the validation messages and checks below.
		if("2".equals(loginType)){
			mobileLoginMark = true;
		}
				
		if (Validator.isNull(user.getUserEname())) {
			rmsg.setMsg(mobileLoginMark?"手机号不能为空":"用户名不能为空");
			return rmsg;
		}
		// Built before the password check; after a successful login it is replaced by the value
		// the manager leaves in the vo.
		String tokenId = PassPortConst.createTokenId(user.getUserEname());
		if (Validator.isNull(user.getUserPass())) {
			rmsg.setMsg(mobileLoginMark?"短信验证码不能为空":"密码不能为空");
			return rmsg;
		}
		if (Validator.isNull(sysEname))
			sysEname = "passport";
		
		//验证码校验
		if(!mobileLoginMark){//短信登录，去掉图形验证码校验
			// The captcha is only checked when config is_rand_code equals "T" ignoring case; a
			// missing key counts as "F".
			if("T".equalsIgnoreCase(StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("is_rand_code"),"F"))){//是否开启验证码
				String session_randCode = String.valueOf(request.getSession().getAttribute("randCode"));
				String rand = StrUtil.doNull(request.getParameter("rand"), "");
				if (StrUtil.isNull(rand)) {
					rmsg = new ResultMsg("F", "验证码不能为空");
					return rmsg;
				}
				if (!(rand.equals(session_randCode))) {
					rmsg.setMsg("验证码错误!");
					return rmsg;
				}
			}
		}
		//短信验证
		if(mobileLoginMark){
			// This key shape matches the one sendSmsCode writes, so the cached code is compared as
			// a string against the submitted userPass.
			String mobile_key = "mobile_"+ user.getUserEname();
			Object mobileRand = LoadCacheFactory.getInstance().getCacheManager("mobile_validation").getCacheObjectByKey(mobile_key);
			if(StrUtil.isNull(String.valueOf(mobileRand))){
				return new ResultMsg("F", "验证码错误");
			}else{
				if(!user.getUserPass().equals(String.valueOf(mobileRand))){
					return new ResultMsg("F", "验证码错误");
				}
			}
		}

		String lastSysEname = "";
		// When sys equals the configured otherGO value, the request is marked as coming from an
		// outside system and logged under the mobile/non-verified label.
		if(goOn.equals(sysEname)){
			flag_op = true ;
			lastSysEname = "移动设备或非验证系统";
		}
		LoginInfo loginInfo = getLoginInfo(request, lastSysEname, "", sysEname, user.getUserEname(), tokenId);
		
		// This vo carries every input the manager's "login" operation reads; the manager can also
		// write values back into it, such as tokenId, userId and errorMsg.
		ParamsVo<UctUser> vo = getParamsVo(request, null);
		vo.setParams("ifMobile", mobileLoginMark);//是否手机登录
		vo.setMethodKey("login");
		vo.setObj(user);
		vo.setParams("loginInfo", loginInfo);//登录信息
		vo.setParams("remoteIp", reqIp);//ip地址
		vo.setParams("sessionId", request.getSession().getId());//sessionid
		vo.setParams("tokenId", tokenId);//token
		vo.setParams("userEname", user.getUserEname());//用户名
		vo.setParams("userPass", user.getUserPass());//用户密码
		vo.setParams("sysEname", sysEname);//请求系统英文名
		vo.setParams("userMoblie", user.getUserEname());//用户手机
		
		Map<String, String> data = new HashMap();
		
		// The URL signature is only checked when sys, cset, go and _client are all present; sys
		// cannot be null here, since it was defaulted to "passport" above.
		if ((Validator.isNull(sysEname)) || (Validator.isNull(setCookieUrl))
				|| (Validator.isNull(goUrl)) || (Validator.isNull(clientId))) {
		}else{
			ArrayList<String> lst = new ArrayList<String>();
			lst.add(service_url);
			// flag_op is only set when sys equals otherGO, so both branches add the same string.
			if(flag_op){
				lst.add(goOn);
			}else{
				lst.add(sysEname);
			}

			lst.add(setCookieUrl);
			lst.add(goUrl);
			lst.add("apache");
			// Sorting makes the digest independent of insertion order; _client must equal the SHA1
			// of the sorted list of service URL, system name, cset, go and "apache".
			Collections.sort(lst);
			String sha1Rtn = PassportHelper.getInstance().SHA1(lst);

			if (!(sha1Rtn.equals(clientId))) {
				rmsg.setFlag("F");
				rmsg.setMsg("系统检测到URL信息被篡改!");
				return rmsg;
			}
		}
		
		//短信登录，不校验用户状态
		if(!mobileLoginMark){
			// A non-null result means the account is blocked, and its message is returned as is.
			ResultMsg randMsg = getUserState(user.getUserEname());
			if(null != randMsg){
				rmsg = randMsg;
				return rmsg;
			}
		}
		
		String reqSysCode = request.getParameter("reqSysCode");
		vo.setParams("reqSysCode", reqSysCode);
		//插入登录信息
		boolean flag = (Boolean) this.uctUserManager.execute(vo);
		if (flag) {
			// Re-read because the manager may set its own token id, and this is the value that
			// goes into the cookie and the response.
			tokenId = vo.getParamsToStr("tokenId");
			request.setAttribute("tokenId",tokenId);
			if (ConfigUtil.getInstance().checkFileUpdate("") || StrUtil.isNull(COOKIENAME)) {
				COOKIENAME = ConfigUtil.getInstance().findValueByKey("cookieName");
			}
			Cookie cookie = new Cookie(COOKIENAME, tokenId);
			cookie.setPath("/");
			response.addCookie(cookie);
			
			// A second cookie carries the userId that the manager put into the vo.
			Cookie ucsso = new Cookie("_uc.sso",vo.getParamsToStr("userId"));
			ucsso.setPath("/");
			response.addCookie(ucsso);
			
			data.put("tokenId", tokenId);
			data.put("flag", "T");
			// Each "|" becomes "&", e.g. a.html?x=1|y=2 becomes a.html?x=1&y=2.
			goUrl = goUrl.replace("|", "&");
			//登录日志
			this.savelogInfo(loginInfo);
			data.put("msg", goUrl);
			return data;
		}
		
		
		// An errorMsg set by the manager wins; otherwise checkErrorToken may swap in a
		// failed-attempt notice based on the IP and user name.
		if(StrUtil.isNotNull(vo.getParamsToStr("errorMsg"))){
			rmsg = new ResultMsg("F", vo.getParamsToStr("errorMsg"));
		}else{
			rmsg = checkErrorToken(reqIp, user, rmsg, request);
		}
		
		return rmsg;
	}

	// Code-flow login: on success it returns flag "T" with the redirect URL in msg, carrying the
	// issued code for outside callers.
	@ResponseBody
	@RequestMapping({"login"})
	public Object loginJwt(HttpServletRequest request, HttpServletResponse response, UctUser user) {
		ResultEntity result = new ResultEntity();
		String formStr = request.getParameter("formStr");
		String goUrl = Validator.getDefaultStr(request.getParameter("go"), request.getParameter("redirect_uri"));
		String orgEname = request.getParameter("orgEname");
		// Used only in the login record until a successful login replaces it with the token from
		// the manager's response.
		String tokenId = Validator.generate() + request.getSession().getId();

		ResultMsg rmsg = new ResultMsg("F", "登录信息有误");
		String clientid = StrUtil.doNull(request.getParameter("clientid"), request.getParameter("sys"));
		// Unlike login.action, the signature covers only the user name and password: MD5(MD5(name
		// + pass) + "sysLogin").
		String md5Form = MD5Utils.MD5(user.getUserEname() + user.getUserPass());
		String md5Str = MD5Utils.MD5(md5Form + "sysLogin");
		if (!(md5Str.equals(formStr))) {
			rmsg.setMsg("系统检测到请求信息被篡改");
			return rmsg;
		}
		boolean ifInner = true;
		if (Validator.isNull(goUrl)) {
			String referer = request.getHeader("Referer");
			String loginUrl = ConfigUtil.getInstance().findValueByKey("login.url");
			if (referer == null || referer.indexOf(loginUrl) != -1) {
				goUrl = ConfigUtil.getInstance().findValueByKey("login.url");
				goUrl = goUrl + ConfigUtil.getInstance().findValueByKey("jump.url");
			} else {
				goUrl = referer;
				ifInner = false;
			}
		}else{
			ifInner = false;
		}
		//验证码校验
		if("T".equalsIgnoreCase(StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("is_rand_code"),"F"))){//是否开启验证码
			String randCode = String.valueOf(request.getSession().getAttribute("randCode"));
			if (StrUtil.isNull(request.getParameter("rand"))) {
				rmsg = new ResultMsg("F", "验证码不能为空");
				return rmsg;
			}
			if (!(request.getParameter("rand").equals(randCode))) {
				rmsg = new ResultMsg("F", "验证码错误");
				return rmsg;
			}
		}
		if (Validator.isNull(user.getUserEname())) {
			rmsg.setMsg("用户名不能为空");
			return rmsg;
		}
		if (Validator.isNull(user.getUserPass())) {
			rmsg.setMsg("密码不能为空");
			return rmsg;
		}
		// The go URL is recorded as the last system, and the client id defaults to "passport".
		LoginInfo loginInfo = getLoginInfo(request, goUrl, "", StrUtil.doNull(clientid, "passport"),
				user.getUserEname(), tokenId);
		// The state check runs before login; a blocked user gets the manager's message unchanged,
		// whereas getUserState masks the unknown-user text.
		ParamsVo<UctUser> vo = new ParamsVo<UctUser>();
		vo.setMethodKey("userState");
		vo.setParams("userEname", user.getUserEname());
		result = (ResultEntity) uctUserManager.execute(vo);

		if ("F".equals(result.getEntity())) {
			rmsg.setFlag("F");
			rmsg.setMsg(result.getMessage());
			return rmsg;
		}

		String goOn = ConfigUtil.getInstance().findValueByKey("otherGO");
		vo = getParamsVo(request, null);
		String remoteIp = request.getRemoteAddr();
		vo.setMethodKey("jwtLogin");
		vo.setObj(user);
		vo.setParams("loginInfo", loginInfo);//登录信息
		vo.setParams("remoteIp", remoteIp);//ip地址
		vo.setParams("userEname", user.getUserEname());//用户名
		vo.setParams("orgEname", orgEname);
		vo.setParams("userPass", user.getUserPass());//用户密码
		
		// response_type defaults to "code" and also serves as the query parameter name appended to
		// the redirect.
		String responseType = StrUtil.doNull(request.getParameter("response_type"), "code");
		String scope = request.getParameter("scope");
		// Inner logins present the configured otherGO value as the client id; all others pass the
		// clientid or sys parameter.
		vo.setParams("clientid", ifInner ? goOn:clientid);//系统名称
		vo.setParams("responseType", responseType);
		vo.setParams("scope", scope);
		CommonResponse crs = (CommonResponse)uctUserManager.execute(vo);
		
		// Only response code 1000 counts as success; its data is JSON that carries at least "code"
		// and "token".
		if(null!=crs && 1000 == crs.getCode()){
			
			JSONObject jo = JSONObject.fromObject(crs.getData().toString());
			String code = jo.getString("code");
			// The cookie value is the code with the prefix "uni_", not the token.
			request.setAttribute("tokenId","uni_" + code);
			Cookie cookie = new Cookie(COOKIENAME,"uni_" + code);
			cookie.setPath("/");
			response.addCookie(cookie);
			rmsg.setFlag("T");
			if(!ifInner){
				goUrl = goUrl.replace("|", "&");
				loginInfo.setTokenId(jo.getString("token"));
				this.savelogInfo(loginInfo);
				if( goUrl.indexOf("?") == -1){
					goUrl = goUrl +"?" + responseType + "=" + code;
				}else{
					goUrl = goUrl +"&" + responseType + "=" + code;
				}
			}
			rmsg.setMsg(goUrl);
			return rmsg;
		}
		
		// Uses getRemoteAddr, while login.action uses RequestTools.getIp for the same lookup.
		rmsg = checkErrorToken(remoteIp, user, rmsg, request);
		return rmsg;

	}
	
	// Looks up the failed-login record for this IP and user name; only at counts 3, 6, 9 and 12
	// does it replace the message with the localized text "login_err_N", passing mim as its
	// parameter, e.g. count 6 selects "login_err_6". Any other count, or no record, returns rmsg
	// unchanged.
	private ResultMsg checkErrorToken(String remoteIp,UctUser user,ResultMsg rmsg,HttpServletRequest request){
		LonErrToken token = PassPortConst.getLonErrToken(remoteIp,user.getUserEname());
		if(!Validator.isEmpty(token)){
			String errCount = token.getLoginCount();
			String mim = token.getMim();
			int count = Integer.parseInt(errCount);
			String[] params = { mim };
			if(3 == count){
				rmsg.setMsg(PassportHelper.getInstance().getMessage(request, "login_err_3", params, ""));
			}else if(6 == count){
				rmsg.setMsg(PassportHelper.getInstance().getMessage(request, "login_err_6", params, ""));
			}else if(9 == count){
				rmsg.setMsg(PassportHelper.getInstance().getMessage(request, "login_err_9", params, ""));
			}else if(12 == count){
				rmsg.setMsg(PassportHelper.getInstance().getMessage(request, "login_err_12", params, ""));
			}
		}
		return rmsg;
	}
		
	@RequestMapping({"/outside.action"})
	public String mode(HttpServletRequest request) throws Exception {
		// Redirects to go only when isSysDomainUrl accepts it; any other value falls back to
		// login.url.
		String goUrl = request.getParameter("go");
		// 只跳转到本服务或sys_domain下的地址
		return "redirect:" + (PassportHelper.getInstance().isSysDomainUrl(goUrl) ? goUrl : ConfigUtil.getInstance().findValueByKey("login.url"));
	}

	private LoginInfo getLoginInfo(HttpServletRequest request,

			String lastSysEname, String lastSysTime, String sysEname,
			String userEname, String tokenId) {

		// Device text is what lies between the first "(" and the first ")" of User-agent; e.g.
		// "Mozilla/5.0 (Windows NT 10.0; Win64) ..." gives "Windows NT 10.0; Win64" and brand
		// Windows.
		String lgnLastipaddress = PassportHelper.getInstance().getIpAddr(
				request);
		String header = request.getHeader("User-agent");
		String lgnLastdevice = "";
		if (!(Validator.isNull(header))) {
			int beginIndex = header.indexOf('(') + 1;
			int endIndex = header.indexOf(')');

			// 取User-agent中括号内的设备信息
			if (endIndex >= beginIndex) {
				lgnLastdevice = header.substring(beginIndex, endIndex);
			}
		}
		LoginInfo loginInfo = new LoginInfo();

		loginInfo.setTokenId(tokenId);
		loginInfo.setSessionId(request.getSession().getId());
		loginInfo.setSysEname(sysEname);
		loginInfo.setUserEname(userEname);
		// The checks run in order, so text holding both "Mac" and "Android" is recorded as Apple;
		// anything matching none gets the unknown-brand label.
		if ((lgnLastdevice.contains("iPhone")) || (lgnLastdevice.contains("iPad"))
				|| (lgnLastdevice.contains("iPad"))
				|| (lgnLastdevice.contains("iTouch"))
				|| (lgnLastdevice.contains("Mac")))
			loginInfo.setLgnJudge("Apple");

		else if (lgnLastdevice.contains("Android"))
			loginInfo.setLgnJudge("Android");
		else if (lgnLastdevice.contains("SymbianOS"))
			loginInfo.setLgnJudge("SymbianOS");
		else if (lgnLastdevice.contains("Windows"))
			loginInfo.setLgnJudge("Windows");
		else {
			loginInfo.setLgnJudge("未知品牌");
		}

		// Area is always the fixed unknown-region label; no lookup is done.
		loginInfo.setLgnLastarea("未知地域");
		loginInfo.setLgnLastdevice(lgnLastdevice);
		loginInfo.setLgnLastipaddress(lgnLastipaddress);
		if (Validator.isNull(lastSysEname))
			lastSysEname = "未知系统";
		loginInfo.setLgnLastsys(lastSysEname);

		// An empty time is filled with the current time as "yyyy-MM-dd HH:mm:ss"; both callers
		// pass "".
		if (Validator.isNull(lastSysTime)) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			lastSysTime = sdf.format(new Date());
		}

		loginInfo.setLgnLasttime(lastSysTime);
		
		return loginInfo;
	}

	// With no cookie or no live token, forwards to jump.url and returns an empty view name;
	// otherwise it shows the success view with tokenId.
	@RequestMapping(value = { "login-success",
			"login-success.action" }, method = { RequestMethod.GET })
	public String loginSuccess(HttpServletRequest request,
			HttpServletResponse response, Map<String, Object> data) throws ServletException, IOException {
		
		String currCookie = PassportHelper.getInstance().getCurrCookie(request);
		Token token = Validator.isNull(currCookie) ? null : PassPortConst.getToken(currCookie);
		if(Validator.isEmpty(token)){
			String jumpUrl = ConfigUtil.getInstance().findValueByKey("jump.url");
			request.getRequestDispatcher(jumpUrl).forward(request, response);
			return "";
		}
		String sysadmin = ConfigUtil.getInstance().findValueByKey("console.user");
		String desEname = token.getUserEname();
		if (!StrUtil.isNull(desEname)) {
			// The token stores the user name DES-encrypted; it is decrypted before the admin check
			// and the session attribute.
			desEname = DesUtils.getInstance().decrypt(desEname);
			// console.user is a comma list matched by whole entries; e.g. "admin,ops" marks the
			// decrypted user "ops" as sys admin, while " ops" with a leading space would not
			// match.
			if (Arrays.asList(StrUtil.doNull(sysadmin, "").split(",")).contains(desEname)) {
				data.put("isSysAdmin", "T");
			}
			request.getSession().setAttribute("userEname", desEname);
		} 
		data.put("tokenId", token.getTokenId());
		return this.LOGIN_SUCCESS;
	}
	
	// Builds the platform menu: every uct_sys row except "plateform" for the user "admin", and for
	// others only systems that appear in the user's act map.
	@AouthSecurity
	@RequestMapping(value={"tsk-index"},method = { RequestMethod.GET})
	public String loginSuccessTsk(HttpServletRequest request,HttpServletResponse response, Map<String, Object> data) throws ServletException, IOException {
		String currCookie = PassportHelper.getInstance().getCurrCookie(request);
		if(Validator.isNull(currCookie)){
			String jumpUrl = ConfigUtil.getInstance().getValueByKey("jump.url");
			request.getRequestDispatcher(jumpUrl).forward(request, response);
			return "";
		}
		
		Token token = PassPortConst.getToken(currCookie);
		data.put("tokenId", token.getTokenId());
		data.put("ctx",request.getContextPath());
		//平台系统菜单
		String sql = "select sys_ename,sys_cname,sys_url from uct_sys where sys_ename !='plateform'";
		List<Map> exactlist = new ArrayList<Map>();
		// Any failure while loading is logged, and the page still renders with whatever was added
		// to exactlist so far.
		try {
			Connection con =  ConnctionData.getInstance().getConnection("plateform");
			List<Map> list = ConnctionData.getInstance().selectListInfo(con, sql);
			String desEname = DesUtils.getInstance().decrypt(token.getUserEname());
			LoginUser loginUser = UctCoreClient.getLoginUserFromUserCenterSso(desEname, token.getTokenId());
			if("admin".equals(desEname)){
				exactlist.addAll(list);
			}else{
				Map<String, Act> actMap = loginUser.getActMap();
				list.stream().forEach(x -> {
					// A system with sysEname "crm" is kept only when the act map has the key
					// "/crm".
					String systemreq = "/"+String.valueOf(x.get("sysEname"));//系统标识
					if(actMap.containsKey(systemreq)){
						exactlist.add(x);
					}
				});
			}
			data.put("loginUser", loginUser);
		} catch (Exception e) {
			logger.error("平台系统菜单加载失败", e);
		}

		// acts is sent as a JSON string that also carries flag "T", and total holds the number of
		// listed systems.
		JSONObject json = new JSONObject();
		json.put("acts", exactlist);//系统列表
		data.put("total", exactlist.size());//总条数
		json.put("flag", "T");
		data.put("acts", json.toString());
		data.put("realServerName", request.getHeader("real-server-name"));
		data.put("logoutUrl", ConfigUtil.getInstance().findValueByKey("login.url")+"/");
		return "tsk-index";
	}

	@RequestMapping({"login-request.action"})
	public ModelAndView request(HttpServletRequest request) {
		ModelAndView view = new ModelAndView(this.LOGIN_REQUEST);
		return view;
	}

	// No base manager; this controller calls uctUserManager directly.
	@Override
	protected BaseManager<UctUser> getBaseManager() {
		return null;
	}

	@Override
	protected String getPrefix() {
		return "/passport/passport-";
	}

	@Override
	protected Object data(HttpServletRequest request, String page,
			String rows) {
		return null;
	}

	// Returns null when the user may log in; a message starting with the user-does-not-exist text
	// is replaced by the generic login error, so unknown names get the same reply as other
	// failures.
	private ResultMsg getUserState(String userEname){
		ParamsVo userStateVo = new ParamsVo();
		userStateVo.setMethodKey("userState");
		userStateVo.setParams("userEname", userEname);
		ResultEntity result = (ResultEntity) uctUserManager.execute(userStateVo);
		if ("F".equals(result.getEntity())) {
			return new ResultMsg("F",result.getMessage().startsWith("用户名不存在")?"登录信息有误":result.getMessage());
		}
		return null;
	}

	// Wraps the record in a LoginAopRunable tagged "login" and hands it to
	// PassportTheardPool.saveLogger instead of writing it inside the request.
	private void savelogInfo(LoginInfo log) {
		LoginAopRunable runnable = new LoginAopRunable(log, "login");
		PassportTheardPool.getInstance().saveLogger(runnable);
	}


	/**
	 * passport发送手机短信验证码接口
	 * */
	@ResponseBody
	@RequestMapping(value = { "/sendSmsCode"},method = { RequestMethod.GET })
	public Object sendSmsCode(HttpServletRequest request ,HttpServletResponse response) throws Exception {
		ResultMsg msg = new ResultMsg("F","短信发送失败");
		String mobile = request.getParameter("mobile");
		if(StrUtil.isNull(mobile)){
			return new ResultMsg("F","手机号码不能为空");
		}

		// The code is produced by UUIDUtil.getRandomStr and cached only after the provider reports
		// "OK".
		String codeNo = UUIDUtil.getRandomStr("1",6,'a');
		//发送短信
		Map<String, String> resultSmsMap = sendSmsByCache(mobile,codeNo);
		String resultCode = resultSmsMap.get("code");
		if("OK".equals(resultCode)){
			String content = "验证码已发送至您的手机上";
			// When the sms_code_start setting is "F", the response text also carries the code in
			// brackets.
			if("F".equals(resultSmsMap.get("sms_code_start"))){content += "["+codeNo+"]";}
			msg = new ResultMsg("T",content);
			
			String mobile_key = "mobile_"+ mobile;
			// 10 * 60 = 600 is the lifetime passed to the cache; login.action reads the entry back
			// under this same key.
			LoadCacheFactory.getInstance().getCacheManager("mobile_validation").createCacheObject(mobile_key, codeNo, 10 * 60);
		}else{
			// Only this result code gets a specific retry-later message; any other failure keeps
			// the generic send-failed text.
			if("isv.DAY_LIMIT_CONTROL".equals(resultCode)){
				msg.setMsg("获取验证码频繁，请24小时后重试");
			}
		}
		return msg;
	}

	/**
	 * 调用阿里云短信发送接口
	 * */
	private Map<String, String> sendSmsByCache(String mobile,String codeNo){

		// Reads the "sms_aliyun" group from the cached app config; if it is absent, the preset
		// failure map is returned and no send is tried.
		Map<String,Object> appConfig_sms = (Map<String, Object>) getCacheByAppConfig("sms_aliyun");
		Map<String, String> resultMap= new HashMap<>();
		// Failure map shape matching the provider's result keys, so callers can always read
		// "code".
		resultMap.put("requestId", "");
		resultMap.put("bizId", "");
		resultMap.put("code", "fail");
		resultMap.put("message", "服务端未找到短信服务商配置信息，请联系平台管理员！");
		if(appConfig_sms == null){return resultMap;}
		 
		resultMap = sendSmsByAppConfig(mobile,codeNo,appConfig_sms); 
		return resultMap;
	}
 
	/**
	 * @param typeKey 配置类型键值
	 * */
	@SuppressWarnings("unchecked")
	private Object getCacheByAppConfig(String typeKey){
		// The "app_config" entry in the "tsk_app_config" cache is a map keyed by config group; an
		// unknown group or a missing entry yields null.
		Object object = LoadCacheFactory.getInstance().getCacheManager("tsk_app_config").getCacheObjectByKey("app_config");
		if(object != null){
			Map<String,Object> appConfigCache = (Map<String, Object>) object;
			if(appConfigCache != null && appConfigCache.containsKey(typeKey)){
				return appConfigCache.get(typeKey);
			}
		}
		return null;
	}

	/**
	 * 调用阿里云短信发送接口
	 * */
	private Map<String, String> sendSmsByAppConfig(String mobile,String codeNo,Map<String,Object> appConfig_sms){

		// Repeats the default failure map, so a missing config or setting again yields code
		// "fail".
		Map<String, String> resultMap= new HashMap<>();
		resultMap.put("requestId", "");
		resultMap.put("bizId", "");
		resultMap.put("code", "fail");
		resultMap.put("message", "服务端未找到短信服务商配置信息，请联系平台管理员！");
		if(appConfig_sms == null){return resultMap;}
		 
		// Each setting is a nested map whose "appValue" holds the value; sms_code_start defaults
		// to "F" when it is empty.
		String sms_code_start  		 = StrUtil.doNull(String.valueOf( (((Map) appConfig_sms.get("sms_code_start"))).get("appValue") ),"F");
		String sms_aliyun_accessKeyId	 = String.valueOf( (((Map) appConfig_sms.get("sms_aliyun_accessKeyId"))).get("appValue") );
		String sms_aliyun_accessKeySecret= String.valueOf( (((Map) appConfig_sms.get("sms_aliyun_accessKeySecret"))).get("appValue") );
		String sms_aliyun_signName		 = String.valueOf( (((Map) appConfig_sms.get("sms_aliyun_signName"))).get("appValue") );
		String sms_aliyun_templateCode	 = String.valueOf( (((Map) appConfig_sms.get("sms_aliyun_templateCode"))).get("appValue") );
		// Any missing credential, sign name or template code stops the send and returns the
		// failure map.
		if(StrUtil.isNull(sms_aliyun_accessKeyId)){return resultMap;}
		if(StrUtil.isNull(sms_aliyun_accessKeySecret)){return resultMap;}
		if(StrUtil.isNull(sms_aliyun_signName)){return resultMap;}
		if(StrUtil.isNull(sms_aliyun_templateCode)){return resultMap;}
		
		Map<String, String> param = new HashMap<>();
		param.put("sms_code_start", sms_code_start);
		param.put("sms_aliyun_accessKeyId", sms_aliyun_accessKeyId);
		param.put("sms_aliyun_accessKeySecret", sms_aliyun_accessKeySecret);
		param.put("sms_aliyun_signName", sms_aliyun_signName);
		// Only the first comma-separated template is used, e.g. "T1,T2" sends with "T1".
		param.put("sms_aliyun_templateCode", sms_aliyun_templateCode.split(",")[0]);
		param.put("mobile", mobile);
		param.put("codeNo", codeNo);
		resultMap = SmsUtil.sendSms(param);
		// Copied into the result so sendSmsCode can decide whether to echo the code.
		resultMap.put("sms_code_start", sms_code_start);
		return resultMap; 
	}
}
