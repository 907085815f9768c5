/*
 * Spring MVC controller for passport service endpoints: a signed JSON dispatcher, an
 * authorization-code issuer, a login-URL builder, and token and user lookups. Callers are checked
 * by checkAppId, which compares the sent sign with the lowercase MD5 of a signed string joined to
 * a per-appId key from PassPortConst. doService turns the body's head and BODY into a ParamsVo for
 * getResultInfo. getResultInfo answers "tokenByUser" itself through JedisSsoUtil and passes every
 * other method key to ApiService. sendMessage then writes the result as JSON, XML or a JSONP call.
 * Authorization codes from oAuthSys are stored in the "auth_space" cache with a lifetime of 1800.
 */
package com.norvevo.passport.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.service.impl.redis.JedisSsoUtil;
import com.norvevo.client.AesClientUtil;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/passport/service")
public class SsoServiceAction {
	/**
	 * Receives every ParamsVo whose method key is not "tokenByUser".
	 */
	@Autowired
	private ApiService ssoService;
	
	@RequestMapping(value="/doService",method=RequestMethod.POST)
	public void doService(HttpServletRequest request,HttpServletResponse response){
		// StrUtil.doNull falls back to its second argument, so the header wins and the request
		// parameter is used only when the header is absent.
		String sign = StrUtil.doNull(request.getHeader("sign"), request.getParameter("sign"));
		String appId = StrUtil.doNull(request.getHeader("app_id"), request.getParameter("appId"));
		ResultEntity entity = new ResultEntity();
		entity.setResult("false");
		entity.setMessage("签名验证失败");
		// If sign or appId is missing, the preset signature-failure result is sent unchanged.
		if(StrUtil.isNotNull(sign) && StrUtil.isNotNull(appId)){
			try{
				// The body is read once, and the sign is checked against this exact raw text, so
				// verification must come before any parsing.
				String reqMsg = IOUtils.toString(request.getInputStream(),"UTF-8");
				if(StrUtil.isNull(reqMsg)){
					entity.setMessage("请求参数不能为空");
				}else{
					boolean mark = checkAppId(appId,sign, reqMsg);
					if(mark){
						ParamsVo params = new ParamsVo();
						JSONObject json = JSON.parseObject(reqMsg);
						// Only the top-level keys become case-insensitive, so "head" or "BODY"
						// match in any case, but "MethodCode" and "ParamType" inside head must
						// match exactly.
						Map<String, Object> source = new CaseInsensitiveMap(json);
						// If head is missing, heads is null and the next line throws; the catch
						// below turns that into an error message.
						Map<String, String> heads = (Map<String, String>) source.get("head");
						params.setMethodKey(heads.get("MethodCode"));
						params.setParams((Map<String,Object>) source.get("BODY"));
						String paramtype = heads.get("ParamType");
						getResultInfo(params, request, response,paramtype);
						// getResultInfo has already written the response, so falling through would
						// write a second, failure body.
						return;
					}else{
						entity.setMessage("签名验证失败");
					}
				}
			}catch(Exception e){
				entity.setMessage("执行出错："+e.getMessage());
			}
		}
		// A non-empty entity value keeps the JSONP branch of sendMessage from replacing this
		// message with its generic failure text.
		entity.setEntity("F");
		sendMessage(entity, request, response, "json");
	}
	
	
	
	
	/**
	 * 系统二系API验证授权地址，获取code码
	 * 1.传递appId参数
	 * 2.传递scope字段（提供配置的所有权限，字段以英文分号：“;”分隔）
	 * 3.重定向uri地址（callback,如果为空直接返回定制的code码）
	 * 4.state参数，状态字段（验证授权成功后返回）
	 * 5.sign参数传递
	 */
	@ResponseBody
	@RequestMapping(value= {"/auth"},method= {RequestMethod.POST,RequestMethod.GET})
	public Object oAuthSys(HttpServletRequest request,HttpServletResponse response) {
		String redirectUri = request.getParameter("redirectUri");
		String state = request.getParameter("state");
		String scope = request.getParameter("scope");//系统二需要提供授权可用的api列表
		String sign = StrUtil.doNull(request.getHeader("sign"), request.getParameter("sign"));
		String appId = StrUtil.doNull(request.getHeader("app_id"), request.getParameter("appId"));
		
		Map<String, Object> data = new HashMap<>(3);
		data.put("result", "false");
		boolean mark = false;
		try{
			// There are two signing modes. With a body, the sign covers the raw body and the
			// fields come from its JSON. Without one, the signed string is scope;appId, e.g. scope
			// "a;b" and appId "x" give "a;b;x".
			String reqMsg = IOUtils.toString(request.getInputStream(),"UTF-8");
			if(StrUtil.isNotNull(reqMsg)) {
				JSONObject json = JSON.parseObject(reqMsg);
				// A redirectUri from the query string wins and is URL-decoded; one taken from the
				// body is used as sent.
				if(StrUtil.isNull(redirectUri)) {
					redirectUri = json.getString("redirectUri");
				}else {
					redirectUri = getURLDecoderString(redirectUri);
				}
				// Body values replace the query values even when the key is missing, leaving state
				// or scope null.
				state = json.getString("state");//状态字段，原样返回，可作额外验证使用
				scope = json.getString("scope");
				mark = checkAppId(appId,sign, reqMsg);
			}else {
				//除去redirectUri/state的参数组装待验证报文：scope;appId
				mark = checkAppId(appId,sign, scope+";"+appId);
			}
		}catch(IOException e){
			data.put("message", "执行出错："+e.getMessage());
			return data;
		}
		// This runs after signing, so the null check also catches a body that had no scope.
		if(StrUtil.isNull(sign) || StrUtil.isNull(appId) || StrUtil.isNull(scope)) {
			data.put("message", "sign or appId or scope Can not be empty");
			return data;
		}
		
		state = StrUtil.doNull(state, "");
		if(mark){
			//生成授权码并缓存授权信息
			String authCode = AesClientUtil.getInstance().encryptEcbMode(sign+";"+scope+";"+appId);
			if(StrUtil.isNull(authCode)) {
				data.put("message", "Authorization sign failured");
				return data ;
			}
			net.sf.json.JSONObject json = new net.sf.json.JSONObject();
			json.put("appId", appId);
			json.put("scope", scope);
			json.put("createTime", System.currentTimeMillis());
			// 1800000 ms is 30 minutes, the same span as the 1800 seconds given to the cache.
			json.put("expiredTime", 1800000);
			LoadCacheFactory.getInstance().getCacheManager("auth_space").createCacheObject(authCode, json.toString(),1800);
			// Without a callback, the code and state are returned in the response body.
			if(StrUtil.isNull(redirectUri)) {
				data.put("authCode", authCode);
				data.put("state", state);
				return data;
			}else if(!PassportHelper.getInstance().isSysDomainUrl(redirectUri)) {
				data.put("message", "Callback address not allowed");
				return data;
			}else {
				//重定向到调用方系统地址，附带state与authCode
				String url = redirectUri;
				// e.g. "/cb" becomes "/cb?state=s&authCode=C", and "/cb?x=1" becomes
				// "/cb?x=1&state=s&authCode=C"; state is appended as given.
				if(url.indexOf("?") == -1) {
					url += "?state="+state;
				}else {
					url += "&state="+state;
				}
				url += "&authCode="+authCode;
				try{
					response.sendRedirect(url);
				}catch(IOException e){
					return new ResultMsg("F", "Callback error");
				}
				data.put("result", "true");
				data.put("message", "Authorization succeeded");
			}
		}else{
			data.put("message", "Authorization sign failured");
		}
		return data;
	}
	
	private String getURLDecoderString(String str) {
		// Returns "" only if UTF-8 decoding is reported unsupported.
		String result = ""; 
		try{
			result = URLDecoder.decode(str, "UTF-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		} 
		return result;
	}
	
	
	/**
	 * 根据参数组装登录链接
	 * @param request
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value=("/authUrl"),method={RequestMethod.POST})
	public Object getLoginUrl(HttpServletRequest request){
		Map<String, Object> data = new HashMap<>();
		// The key is spelled "falg"; it stays "F" unless the URL is fully built.
		data.put("falg", "F");
		try{
			String reqMsg = IOUtils.toString(request.getInputStream(),"UTF-8");
			if(StrUtil.isNotNull(reqMsg)){
				JSONObject json = JSON.parseObject(reqMsg);
				String sourceUrl = json.getString("sourceUrl");//系统二地址
				// goUrl defaults to sourceUrl, and clientCode defaults to the configured sysEname.
				String goUrl = StrUtil.doNull(json.getString("goUrl"), sourceUrl);
				String ssoUrl = ConfigUtil.getInstance().findValueByKey("uct_server");//单点登录地址
				String clientCode = StrUtil.doNull(json.getString("clientCode"), ConfigUtil.getInstance().findValueByKey("sysEname"));
				ArrayList<String> lst = new ArrayList<>();
				lst.add(ssoUrl);
				lst.add(clientCode);//系统二英文名
				lst.add(sourceUrl+"/cset");//系统回调地址（cset）
				lst.add(goUrl);//重定向地址
				lst.add("apache");//验证码
				// Sorting makes the SHA1 digest independent of insertion order; the five inputs,
				// including the constant "apache", produce the _client value.
				Collections.sort(lst);//排序
				String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
				StringBuffer loginUrl = new StringBuffer();
				loginUrl.append(ssoUrl + "/login.html");
				loginUrl.append("?");
				loginUrl.append("_client=" + sha1Rtn);
				loginUrl.append("&");
				loginUrl.append("sys=" + clientCode);
				loginUrl.append("&");
				// cset and go are URL-encoded, while reqSysCode is appended raw and becomes ""
				// when absent.
				loginUrl.append("cset=" + URLEncoder.encode(sourceUrl+"/cset", "UTF-8"));
				loginUrl.append("&");
				loginUrl.append("go=" + URLEncoder.encode(goUrl, "UTF-8"));
				//应用程序编码编码不能是null
				loginUrl.append("&reqSysCode="+StrUtil.doNull(json.getString("reqSysCode"), ""));
				data.put("msg",loginUrl.toString());
				data.put("falg", "T");
			}else{
				data.put("msg", "请求参数不能为空");
			}
		}catch(Exception e){
			data.put("msg", "请求参数解析异常("+e.getMessage()+")");
		}
		return data;
	}

	
	/**
	 * 根据token_id获取用户信息
	 * @param request
	 * @return
	 */
	@RequestMapping(value=("/userInfo"),method={RequestMethod.GET})
	@ResponseBody
	public Object userInfo(HttpServletRequest request,HttpServletResponse response){
		String sign = StrUtil.doNull(request.getHeader("sign"), request.getParameter("sign"));
		String appId = StrUtil.doNull(request.getHeader("app_id"), request.getParameter("appId"));
		// Here the signed string is only the tokenId, so sign = MD5(tokenId + key).
		String tokenId = StrUtil.doNull(request.getHeader("token_id"), request.getParameter("tokenId"));
		ResultEntity entity = new ResultEntity();
		System.out.println("req="+appId+","+sign);
		boolean mark = checkAppId(appId, sign, tokenId);
		if(mark){
			// A null token means the token is missing or expired; a failed signature check takes
			// the other branch.
			Token tokenc = PassPortConst.getToken(tokenId);
			if(tokenc != null){
				Map<String, Object> user = new HashMap<>();
				user.put("userId", tokenc.getUserId());
				user.put("userCname", tokenc.getUserCname());
				// userEname is always decrypted; mobile and email are decrypted only when present,
				// otherwise "".
				user.put("userEname", DesUtils.getInstance().decrypt(tokenc.getUserEname()));
				user.put("mobile", (StrUtil.isNull(tokenc.getMobile()) ? "" : DesUtils.getInstance().decrypt(tokenc.getMobile())));
				user.put("email", (StrUtil.isNull(tokenc.getEmail()) ? "" : DesUtils.getInstance().decrypt(tokenc.getEmail())));
				user.put("userType", tokenc.getUserType());
				user.put("customerType", tokenc.getCustomerType());
				user.put("userLevel", tokenc.getUserLevel());
				entity.setEntity(user);
				entity.setMessage("查询成功");
				entity.setResult("true");
			}else{
				entity.setMessage("token失效");
				entity.setResult("false");
				entity.setEntity("F");
			}
		}else{
			entity.setMessage("签名验证失败");
			entity.setResult("false");
			entity.setEntity("F");
		}
		System.out.println("resp="+JSON.toJSONString(entity));
		return entity;
	}
	
	@RequestMapping(value = "/access_token" ,method = RequestMethod.GET)
	public void accessToken(HttpServletRequest request, HttpServletResponse response){
		// The code parameter is used directly as the token lookup key, and no sign is checked on
		// this path.
		String code = request.getParameter("code");
		net.sf.json.JSONObject jo = new net.sf.json.JSONObject();
		jo.put("msg", "token已失效");
		jo.put("state", "10001");
		PrintWriter out =null;
		try {
			Token tokenc = PassPortConst.getToken(code);
			// The defaults ("10001", expired) stay unless a token is found, which switches the
			// state to "200".
			if (!StrUtil.isEmpty(tokenc)) {
				jo.put("token", tokenc.getTokenId());
				jo.put("msg", "token获取成功");
				jo.put("state", "200");
			}

			out = response.getWriter();
			out.print(jo.toString());
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally{
			// closeQuietly also copes with out being null when getWriter was never reached.
			IOUtils.closeQuietly(out);
		}
	}
	
	/**
	 * 参数校验方法
	 * @param appId
	 * @param sign
	 * @param reqMsg
	 * @return
	 */
	private boolean checkAppId(String appId,String sign,String reqMsg){
		String setkey = PassPortConst.getSignConfig(appId);
		// e.g. reqMsg "abc" and key "k" give MD5("abck") in lowercase, which must equal sign
		// exactly; a null sign never matches.
		String signStr = MD5Utils.MD5(reqMsg+setkey).toLowerCase();
		if(signStr.equals(sign)){
			return true;
		}
		return false;
	}
	
	private void getResultInfo(ParamsVo vo,HttpServletRequest request,HttpServletResponse response,String paramtype){
		ResultEntity entity = null;
		if("tokenByUser".equals(vo.getMethodKey())){
			String userName = vo.getParamsToStr("userEname");
			entity = new ResultEntity();
			if(StrUtil.isNotNull(userName)){
				// The user name is encrypted with DesUtils before the lookup, so the stored
				// mapping is keyed by the encrypted name.
				userName = DesUtils.getInstance().encrypt(userName);
				String tokenId = JedisSsoUtil.getInstance().getUserEnaemForTokenId(userName);
				if(StrUtil.isNotNull(tokenId)){
					Token token = PassPortConst.getToken(tokenId);
					if(token != null){
						entity.setResult("true");
						entity.setMessage("获取成功");
						entity.setEntity(tokenId);
					}else{
						entity.setResult("false");
						entity.setMessage("当前用户token已过期，请重新登录");
					}
					// The name-to-token mapping is removed after any hit, valid or expired, so a
					// repeat call reports "not logged in".
					JedisSsoUtil.getInstance().removeCacheObject("userEnameForTokenId_"+userName);
				}else{
					entity.setResult("false");
					entity.setMessage("尚未登录，请先登录");
				}
			}else{
				entity.setResult("false");
				entity.setMessage("缺少必要请求参数");
			}
		}else{
			entity = ssoService.doService(vo);
		}
		// paramtype defaults to "json"; any other value selects XML.
		sendMessage(entity, request, response,StrUtil.doNull(paramtype,"json"));
	}
	
	private void sendMessage(ResultEntity entity,HttpServletRequest request,HttpServletResponse response,String paramtype) {
		String result = "";
		try{
			// A null result from ApiService is replaced by a generic failure, so a body is always
			// written.
			if(StrUtil.isEmpty(entity)){
				entity = new ResultEntity();
				entity.setResult("false");
				entity.setMessage("接口调用失败！");
			}
			String callback = request.getParameter("callback");
			//JSONP回调名只允许标识符字符，防止脚本注入
			if(StrUtil.isNotNull(callback) && !callback.matches("[\\w.$]+")){
				callback = null;
			}
			if(StrUtil.isNull(callback)){
				if("json".equalsIgnoreCase(paramtype)){
					result = JsonEntityParese.instance().beanToJson(entity);
				}else{
					result = JsonEntityParese.instance().toXml(entity);
				}
				// Both JSON and XML are sent with the text/html content type.
				response.setContentType("text/html; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(result);
				out.flush();
			}else{
				PrintWriter out = response.getWriter();
				response.setContentType("application/javascript");
				// An empty entity field is replaced by a generic "F" ResultMsg, which is why
				// failure paths set the entity to "F" to keep their own message.
				if(StrUtil.isEmpty(entity.getEntity())){
					ResultMsg msg = new ResultMsg("F","操作失败");
					net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(msg);
					result = json.toString();
				}else{
					net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(entity);
					result = json.toString();
				}
				out.print(callback+"("+result+")");
				out.flush();
			}
		}catch(Exception e){
			// An exception only sets status 500; any output already flushed stays sent.
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
