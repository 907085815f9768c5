/*
 * Bridges outside HTTP callers to ApiService. Request bodies or parameters, in XML, JSON or plain
 * form fields, become a ParamsVo holding a method key and a parameter map. That ParamsVo goes to
 * ssoService.doService, and the ResultEntity is written back as XML, JSON or JSONP. A "login" call
 * that returns a Token also sets the token and user-id cookies. Two further endpoints return a
 * token id for a code and build a signed SSO login URL. The caller's IP is added as "Client-IP"
 * whenever the caller did not send one.
 */
package com.norvevo.passport.controller;

import com.alibaba.fastjson.JSON;
import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.rpc.common.XMLMapParse;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/passport/outside")
public class OutSideLoginAction {
	@Autowired
	private ApiService ssoService;

	/**
	 * This mapping and the two /doService/ mappings below all delegate to restfulRequest; this one
	 * accepts any HTTP method.
	 */
	@RequestMapping(value = "doService.action")
	public void doService(HttpServletRequest request, HttpServletResponse response) {
		restfulRequest(request, response);
	}

	@RequestMapping(value = "/doService/", method = RequestMethod.POST)
	public void doServiceForRf(HttpServletRequest request, HttpServletResponse response) {
		restfulRequest(request, response);
	}

	@RequestMapping(value = "/doService/", method = RequestMethod.GET)
	public void serviceForRf(HttpServletRequest request, HttpServletResponse response) {
		restfulRequest(request, response);
	}

	/**
	 * The method key comes from the path, and the whole body is parsed as a JSON object that
	 * becomes the parameter map. Only IOException is caught here; parse errors propagate to
	 * Spring.
	 */
	@RequestMapping(value = "/doInvoke/{methodKey}", method = { RequestMethod.POST, RequestMethod.GET })
	public void doService(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("methodKey") String methodKey) {
		try {
			String reqMsg = IOUtils.toString(request.getInputStream(), "UTF-8");
			ParamsVo params = new ParamsVo();
			Map json = JSON.parseObject(reqMsg, Map.class);
			params.setMethodKey(methodKey);
			params.setParams(json);
			// A "Client-IP" supplied by the caller is kept as sent.
			if (!params.getParams().containsKey("Client-IP")) {
				params.setParams("Client-IP", RequestTools.getIp(request));
			}
			getResultInfo(params, request, response);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the "code" parameter as a token key. The reply defaults to state "10001" with the
	 * expired message and switches to state "200", adding the token id, only when a Token is
	 * found. The JSON text is written without setting a content type.
	 */
	@RequestMapping(value = "/access_token", method = RequestMethod.GET)
	public void accessToken(HttpServletRequest request, HttpServletResponse response) {
		String code = request.getParameter("code");
		JSONObject jo = new JSONObject();
		jo.put("msg", "token已失效");
		jo.put("state", "10001");
		PrintWriter out = null;
		try {
			Token tokenc = PassPortConst.getToken(code);
			if (!Validator.isEmpty(tokenc)) {
				jo.put("token", tokenc.getTokenId());
				jo.put("msg", "token获取成功");
				jo.put("state", "200");
			}
			out = response.getWriter();
			out.print(jo.toString());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Builds the SSO login URL. Five values are sorted lexicographically and hashed with
	 * PassportHelper.SHA1 into the _client parameter: the server URL, the client code, sourceUrl
	 * plus "/cset", goUrl and the literal "apache". Sorting makes the hash depend only on the
	 * values, not on the order they were added. A missing goUrl falls back to sourceUrl, and a
	 * missing clientCode falls back to the configured sysEname.
	 */
	@ResponseBody
	@RequestMapping(value = "/authUrl", method = RequestMethod.POST)
	public Object getLoginUrl(HttpServletRequest request) {
		Map<String, Object> data = new HashMap<String, Object>();
		// The reply map uses the key "falg" for the T/F flag and "msg" for either the URL or the
		// error text.
		data.put("falg", "F");
		try {
			String reqMsg = IOUtils.toString(request.getInputStream(), "UTF-8");
			if (StrUtil.isNotNull(reqMsg)) {
				com.alibaba.fastjson.JSONObject json = JSON.parseObject(reqMsg);
				String sourceUrl = json.getString("sourceUrl");
				String goUrl = StrUtil.doNull(json.getString("goUrl"), sourceUrl);
				String ssoUrl = ConfigUtil.getInstance().findValueByKey("uct_server");
				String clientCode = StrUtil.doNull(json.getString("clientCode"),
						ConfigUtil.getInstance().findValueByKey("sysEname"));
				ArrayList<String> lst = new ArrayList<String>();
				lst.add(ssoUrl);
				lst.add(clientCode);
				lst.add(sourceUrl + "/cset");
				lst.add(goUrl);
				lst.add("apache");
				Collections.sort(lst);
				String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
				StringBuffer loginUrl = new StringBuffer();
				loginUrl.append(ssoUrl + "/login.jsp");
				loginUrl.append("?");
				loginUrl.append("_client=" + sha1Rtn);
				loginUrl.append("&");
				loginUrl.append("sys=" + clientCode);
				loginUrl.append("&");
				// The hashed values are the raw strings, while cset and go are URL-encoded in the
				// query. reqSysCode is appended unencoded and is not part of the hash.
				loginUrl.append("cset=" + URLEncoder.encode(sourceUrl + "/cset", "UTF-8"));
				loginUrl.append("&");
				loginUrl.append("go=" + URLEncoder.encode(goUrl, "UTF-8"));
				loginUrl.append("&reqSysCode=" + StrUtil.doNull(json.getString("reqSysCode"), ""));
				data.put("msg", loginUrl.toString());
				data.put("falg", "T");
			} else {
				data.put("msg", "请求参数不能为空");
			}
		} catch (Exception e) {
			// Any failure, such as a body that is not JSON, keeps the flag at "F" and puts the
			// exception message in msg.
			data.put("msg", "请求参数解析异常(" + e.getMessage() + ")");
		}
		return data;
	}

	/**
	 * Chooses the request source in order. A non-empty body is parsed as XML, taking MethodCode
	 * from its header part. Otherwise a "params" parameter is parsed the same way. Failing both,
	 * the plain parameters are used together with the MethodCode parameter. If reading the body
	 * throws, reqMsg stays null and the parameter branches are used. A header without MethodCode
	 * yields the method key "null" through String.valueOf.
	 */
	private void restfulRequest(HttpServletRequest request, HttpServletResponse response) {
		ParamsVo vo = new ParamsVo();
		String reqMsg = null;
		try {
			reqMsg = IOUtils.toString(request.getInputStream(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (Validator.isNull(reqMsg)) {
			String paramStr = request.getParameter("params");
			if (Validator.isNotNull(paramStr)) {
				Map<String, Object> headMap = new HashMap<String, Object>();
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				XMLMapParse.instance().xmlGetData(paramStr, headMap, bodyMap);
				vo.setMethodKey(String.valueOf(headMap.get("MethodCode")));
				vo.setParams(bodyMap);
			} else {
				String methodCode = request.getParameter("MethodCode");
				Map<String, Object> bodyMap = getRequestParam(request);
				vo.setMethodKey(methodCode);
				vo.setParams(bodyMap);
			}
		} else {
			Map<String, Object> headMap = new HashMap<String, Object>();
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			XMLMapParse.instance().xmlGetData(reqMsg, headMap, bodyMap);// 若此处为xml格式
			vo.setMethodKey(String.valueOf(headMap.get("MethodCode")));
			vo.setParams(bodyMap);
		}
		getResultInfo(vo, request, response);
	}

	private void getResultInfo(ParamsVo vo, HttpServletRequest request, HttpServletResponse response) {
		String result = "";
		try {
			ResultEntity entity = ssoService.doService(vo);
			// A null service result is replaced by a failure entity, so the output steps below
			// always have something to serialize.
			if (Validator.isEmpty(entity)) {
				entity = new ResultEntity();
				entity.setResult("false");
				entity.setMessage("接口调用失败！");
			}
			if ("login".equals(vo.getMethodKey()) && entity.getEntity() instanceof Token) {// 登陆时，添加cookies
				// Cookies are added before anything is written, because headers can no longer
				// change once the writer flushes.
				setLoginInfo(request, response, (Token) entity.getEntity());
			}
			String callback = request.getParameter("callback");
			// 回调名只允许字母、数字、下划线、$和点
			if (Validator.isNull(callback) || !callback.matches("[\\w$.]+")) {
				// Without a usable callback, ParamType "json" (any case) selects JSON; any other
				// value or none selects XML. Both are sent as text/html.
				String paramType = request.getParameter("ParamType");
				if ("json".equalsIgnoreCase(paramType)) {
					result = JsonEntityParese.instance().beanToJson(entity);
				} else {
					result = JsonEntityParese.instance().toXml(entity);
				}
				response.setContentType("text/html; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(result);
				out.flush();
			} else {
				PrintWriter out = response.getWriter();
				response.setContentType("application/javascript");
				// In JSONP mode an empty payload is replaced by a failure ResultMsg. For example,
				// callback "cb" gives "cb({...})".
				if (Validator.isEmpty(entity.getEntity())) {
					ResultMsg msg = new ResultMsg("F", "操作失败");
					JSONObject json = JSONObject.fromObject(msg);
					result = json.toString();
				} else {
					JSONObject json = JSONObject.fromObject(entity);
					result = json.toString();
				}
				out.print(callback + "(" + result + ")");
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The 500 status only takes effect if the response has not already been committed by a
			// flush above.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Adds two cookies with path "/" and no max age: the token id under the configured cookie name
	 * and the user id under "_uc.sso".
	 */
	private void setLoginInfo(HttpServletRequest request, HttpServletResponse response, Token token) {
		Cookie cookie = new Cookie(SystemTools.getInstance().getValue("cookieName"), token.getTokenId());// 创建新cookie
		cookie.setPath("/");// 存在范围
		response.addCookie(cookie);

		Cookie ucsso = new Cookie("_uc.sso", token.getUserId());// 创建新cookie
		ucsso.setPath("/");// 存在范围
		response.addCookie(ucsso);
	}

	/**
	 * Copies every request parameter except ParamType, callback and MethodCode, keeping only the
	 * first value and mirroring it into a request attribute. For example, "?MethodCode=x&a=1&a=2"
	 * yields {a=1} plus Client-IP. A parameter with an empty value array is skipped.
	 */
	private Map<String, Object> getRequestParam(HttpServletRequest request) {
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		Set entrySet = request.getParameterMap().entrySet();
		for (Iterator itr = entrySet.iterator(); itr.hasNext();) {
			Map.Entry me = (Map.Entry) itr.next();
			String key = String.valueOf(me.getKey());
			if (!"ParamType".equals(key) && !"callback".equals(key) && !"MethodCode".equals(key)) {
				Object rawValue = me.getValue();
				String[] value = new String[1];
				if (rawValue instanceof String[]) {
					value = (String[]) rawValue;
				} else {
					value[0] = rawValue.toString();
				}
				if (value.length > 0) {
					bodyMap.put(key, value[0]);
					request.setAttribute(key, value[0]);
				}
			}
		}
		if (!bodyMap.containsKey("Client-IP")) {
			bodyMap.put("Client-IP", RequestTools.getIp(request));
		}
		return bodyMap;
	}
}
