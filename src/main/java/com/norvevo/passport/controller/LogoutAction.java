/*
 * Logs the current user out of the passport service. It reads the token cookie, resolves it to a
 * Token, and builds a LoginInfo describing the client. It then sends a ParamsVo keyed "logout"
 * through UctUserManager. Only when the manager's result entity is "T" does it queue a logout log
 * entry, return the login URL and expire the browser's cookies and session attributes. On any
 * other outcome the browser state is left as it was.
 */
package com.norvevo.passport.controller;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.passport.aop.LoginAopRunable;
import com.norvevo.passport.aop.PassportTheardPool;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.UctUserManager;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.RequestTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/passport/logout/")
public class LogoutAction extends SsoBaseAction<UctUser> {
	@Autowired
	UctUserManager uctUserManager;
	/**
	 * Read once, when the controller is created, from the SystemTools key "cookieName".
	 */
	private String COOKIENAME = SystemTools.getInstance().getValue("cookieName");

	/**
	 * 退出登录
	 * 
	 * @param request
	 * @param response
	 * @param user
	 * @return
	 */
	@RequestMapping(value = "/logout.action", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public ResultMsg logout(HttpServletRequest request, HttpServletResponse response, UctUser user) {
		// Failure is the default result; only the success branch below switches the flag to "T".
		ResultMsg rmsg = new ResultMsg("F", "用户退出操作失败");
		String tokenCookie = PassportHelper.getInstance().getCurrCookie(request);
		Token token = PassPortConst.getToken(tokenCookie);
		// With no Token for the cookie value, the method returns before the manager is called or
		// any cookie or session attribute is touched.
		if (Validator.isEmpty(token)) {
			rmsg.setMsg("用户认证信息已失效");
			return rmsg;
		}
		// The Token holds the user name encrypted; it is decrypted before being logged and passed
		// to the manager.
		String userEname = DesUtils.getInstance().decrypt(token.getUserEname());
		// The last-system time is passed empty, so getLoginInfo stamps the current server time.
		LoginInfo loginInfo = getLoginInfo(request, "passport", "", "passport", userEname, tokenCookie);
		ParamsVo<UctUser> vo = this.getParamsVo(request, null);
		vo.setMethodKey("logout");
		vo.setParams("loginInfo", loginInfo);
		vo.setObj(user);
		vo.setParams("tokenId", tokenCookie);
		vo.setParams("userEname", userEname);
		vo.setParams("sysAccreditip", RequestTools.getIp(request));
		// The cast assumes the manager answers a "logout" request with a ResultEntity.
		ResultEntity result = (ResultEntity) uctUserManager.execute(vo);
		if ("T".equals(result.getEntity())) {
			// The log entry is queued before the session is cleared, while the LoginInfo still
			// carries the session id it captured.
			savelogInfo(loginInfo);
			rmsg.setFlag("T");
			// On success msg carries the redirect target, the configured login.url plus a slash,
			// e.g. "a" becomes "a/".
			rmsg.setMsg(ConfigUtil.getInstance().findValueByKey("login.url") + "/");
			clearLoginInfo(request, response);
		} else {
			rmsg.setFlag("F");
			rmsg.setMsg(result.getMessage());
		}
		return rmsg;
	}

	/**
	 * Asks the browser to drop every cookie it sent by re-sending each name with a null value, max
	 * age 0 and path "/". Cookies that were set under another path may not match. Exceptions in
	 * the cookie loop are swallowed, for example when the request has no cookies and getCookies
	 * returns null, so session clearing still runs.
	 */
	private void clearLoginInfo(HttpServletRequest req, HttpServletResponse resp) {
		Cookie[] cookies = req.getCookies();
		try {
			for (int i = 0; i < cookies.length; i++) {// 清楚Cookie中的所有登陆信息
				Cookie co = new Cookie(cookies[i].getName(), null);
				co.setMaxAge(0);
				co.setPath("/");
				resp.addCookie(co);
			}
		} catch (Exception e) {
		}
		// Names are copied into a list first so that attributes are not removed while the
		// session's enumeration is being walked. The session itself stays valid but is left empty.
		ArrayList lst = new ArrayList();
		Enumeration enumer = req.getSession().getAttributeNames();
		while (enumer.hasMoreElements()) {
			lst.add(enumer.nextElement());
		}
		for (int i = 0; i < lst.size(); i++) {// 清楚Session中的所有登陆信息
			req.getSession().removeAttribute(lst.get(i).toString());
		}
	}

	@Override
	protected Object data(HttpServletRequest request, String page, String rows) {
		return null;
	}

	@Override
	protected BaseManager<UctUser> getBaseManager() {
		return null;
	}

	@Override
	protected String getPrefix() {
		return null;
	}

	private void savelogInfo(LoginInfo log) {
		// 记录登录日志
		LoginAopRunable runnable = new LoginAopRunable(log, "logout");
		PassportTheardPool.getInstance().saveLogger(runnable);
	}

	private LoginInfo getLoginInfo(HttpServletRequest request, String lastSysEname, String lastSysTime,
			String sysEname, String userEname, String tokenId) {
		String lgnLastipaddress = PassportHelper.getInstance().getIpAddr(request);
		String header = request.getHeader("User-agent");
		String lgnLastdevice = "";
		if (!Validator.isNull(header)) {
			// The device is the text between the first '(' and the first ')' of the User-Agent.
			// For example, "Mozilla/5.0 (Windows NT 10.0; Win64) ..." gives "Windows NT 10.0;
			// Win64". With no '(' the begin index is 0 and the end index -1, so the device stays
			// empty.
			int beginIndex = header.indexOf('(') + 1;
			int endIndex = header.indexOf(')');
			if (endIndex >= beginIndex) {
				lgnLastdevice = header.substring(beginIndex, endIndex);
			}
		}
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setTokenId(tokenId);
		loginInfo.setSessionId(request.getSession().getId());
		loginInfo.setSysEname(sysEname);
		loginInfo.setUserEname(userEname);
		// Checks run in order and the first match wins, so a device string containing both "Mac"
		// and "Windows" is labelled Apple.
		if (lgnLastdevice.contains("iPhone") || lgnLastdevice.contains("iPad") || lgnLastdevice.contains("iPad")
				|| lgnLastdevice.contains("iTouch") || lgnLastdevice.contains("Mac")) {
			loginInfo.setLgnJudge("Apple");
		} else if (lgnLastdevice.contains("Android")) {
			loginInfo.setLgnJudge("Android");
		} else if (lgnLastdevice.contains("SymbianOS")) {
			loginInfo.setLgnJudge("SymbianOS");
		} else if (lgnLastdevice.contains("Windows")) {
			loginInfo.setLgnJudge("Windows");
		} else {
			loginInfo.setLgnJudge("未知品牌");
		}
		loginInfo.setLgnLastarea("未知地域");
		loginInfo.setLgnLastdevice(lgnLastdevice);
		loginInfo.setLgnLastipaddress(lgnLastipaddress);
		if (Validator.isNull(lastSysEname)) {
			lastSysEname = "未知系统";
		}
		loginInfo.setLgnLastsys(lastSysEname);
		if (Validator.isNull(lastSysTime)) {
			// Formats the time in the server's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			lastSysTime = sdf.format(new Date());
		}
		loginInfo.setLgnLasttime(lastSysTime);
		return loginInfo;
	}
}
