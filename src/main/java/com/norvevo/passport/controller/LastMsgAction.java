/*
 * Returns the previous-login record stored on the caller's login token as the JSON body. A
 * ResultMsg with flag F and a message is returned instead when either the token or the
 * previous-login record is missing.
 */
package com.norvevo.passport.controller;

import com.norvevo.action.PlatFromAction;
import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.manager.LoginInfoManager;
import com.norvevo.tools.StrUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@SuppressWarnings("ALL")
@Controller
@RequestMapping("/passport/last/")
public class LastMsgAction extends PlatFromAction<LoginInfo>{

	/**
	 * Read from the system settings under the key cookieName each time a controller instance is
	 * created.
	 */
	private  String COOKIENAME=SystemTools.getInstance().getValue("cookieName");
	@Autowired
	private LoginInfoManager loginInfoManager;

	@RequestMapping("lastmsg.action")
	@ResponseBody
	public Object lastmsg(HttpServletRequest request, HttpServletResponse response) {
		ResultMsg rmsg=new ResultMsg("F", "获取上次登录信息失败");
		// The token id comes from the login cookie, with the zuultokenid header passed as the
		// alternative source.
		String tokenCookie=StrUtil.doNull(PassportHelper.getInstance().getCurrCookie(request), request.getHeader("zuultokenid"));
		Token token = PassPortConst.getToken(tokenCookie);
		// Without a token there is no user to report on, so the reply stops here with the
		// user-lookup message.
		if(Validator.isEmpty(token)){
			rmsg.setMsg("获取用户信息失败");
			return rmsg;
		}
		LoginInfo loginInfo = token.getLoginInfo();
		if(Validator.isEmpty(loginInfo)){
			rmsg.setMsg("未查询到您有上次登录记录");
			return rmsg;
		}
		// On success the LoginInfo itself is the body, not wrapped in a ResultMsg, so callers tell
		// the cases apart by the reply's shape.
		return loginInfo;
	}


	@Override
	protected BaseManager<LoginInfo> getBaseManager() {
		return null;
	}

	@Override
	protected String getPrefix() {
		// Returns null because this controller builds no view names.
		return null;
	}

	@Override
	protected Object data(HttpServletRequest request, String page, String rows) {
		return null;
	}
}
