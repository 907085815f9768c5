/*
 * Makes the signed calls another system would make. sign is the lowercase MD5 of the signed text
 * followed by the shared secret, and it is sent with app id demoApp either as headers or as
 * parameters. The tests cover doService answering in JSON, XML or JSONP and refusing bad
 * signatures, auth issuing codes held in the auth_space cache, authUrl links that login.action
 * accepts, and userInfo and access_token reading a live token. sign and linkLogin are static so
 * that other test classes can reuse them.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.passport.controller.SsoServiceAction;
import com.norvevo.tools.MD5Utils;

import java.net.URLDecoder;
import java.util.Map;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/** /passport/service/*: signed calls of other systems (appId demoApp, secret from sso-sign.properties). */
public class ServiceApiTest extends WebTestBase {

	/**
	 * The signed text depends on the endpoint. For doService it is the exact body, for a GET on
	 * auth it is the scope and appId joined as "read;demoApp", and for userInfo it is the token
	 * id.
	 */
	static String sign(String text) {
		return MD5Utils.MD5(text + "demo-secret-0001").toLowerCase();
	}

	private MockHttpServletRequestBuilder doService(String body, String sign) {
		return post("/passport/service/doService").header("app_id", "demoApp").header("sign", sign)
				.contentType(MediaType.APPLICATION_JSON).content(body);
	}

	/** login.action called with the sys/cset/go/_client of a login link, as its page would send them. */
	static MockHttpServletRequestBuilder linkLogin(String link, String userEname, String plain) throws Exception {
		// The link's query becomes a single-value map. cset and go are decoded because they arrive
		// encoded, while _client and sys are passed on as they are.
		Map<String, String> q = UriComponentsBuilder.fromUriString(link).build().getQueryParams().toSingleValueMap();
		String cset = URLDecoder.decode(q.get("cset"), "UTF-8");
		String userPass = pass(plain);
		// formStr is built from the link's cset and _client with the name and hashed password, so
		// login.action receives exactly the values the link carries.
		String formStr = formStr(cset, q.get("_client"), userEname, userPass);
		return post("/passport/login/login.action").param("userEname", userEname).param("userPass", userPass)
				.param("formStr", formStr).param("_client", q.get("_client")).param("sys", q.get("sys")).param("cset", cset)
				.param("go", URLDecoder.decode(q.get("go"), "UTF-8"));
	}

	@Test
	public void doServiceHandsSignedCallsToSsoServiceAndAnswersInJsonXmlOrJsonp() throws Exception {
		String body = "{\"head\":{\"MethodCode\":\"userState\",\"ParamType\":\"json\"},\"body\":{\"userEname\":\"someone\"}}";
		// This class has no @After, so the Recorder is restored in a finally.
		OutsideApiTest.Recorder recorder = new OutsideApiTest.Recorder(wac.getBean(SsoServiceAction.class));
		try {
			JSONObject answer = JSON.parseObject(text(doService(body, sign(body))));
			assertEquals("功能已停用或已删除！", answer.getString("message"));
			assertEquals("userState", recorder.last.getMethodKey());
			assertEquals("someone", recorder.last.getParams("userEname"));
		} finally {
			recorder.restore();
		}
		// sign and appId may come as parameters too
		JSONObject byParams = json(post("/passport/service/doService").param("sign", sign(body)).param("appId", "demoApp")
				.contentType(MediaType.APPLICATION_JSON).content(body));
		assertEquals("功能已停用或已删除！", byParams.getString("message"));

		// Replacing json with xml turns ParamType into xml. The new body is signed again because
		// the signature covers its text.
		String xmlBody = body.replace("json", "xml");
		assertTrue(text(doService(xmlBody, sign(xmlBody))).contains("<Message>功能已停用或已删除！</Message>"));
		String unknown = "{\"head\":{\"MethodCode\":\"noSuchKey\"},\"BODY\":{}}";
		// An unknown method key with a callback gets a JSONP-wrapped not-found message.
		String jsonp = text(doService(unknown, sign(unknown)).param("callback", "cb"));
		assertTrue(jsonp, jsonp.startsWith("cb({") && jsonp.contains("您访问的服务不存在或未启用"));
	}

	@Test
	public void doServiceRefusesBadSignatureAndEmptyBody() throws Exception {
		String body = "{\"head\":{\"MethodCode\":\"userState\"},\"BODY\":{\"userEname\":\"someone\"}}";
		// Changing the body after signing fails the check and gives entity F. The next two calls
		// fail the same way, one with a wrong app id and one with no sign at all.
		JSONObject tampered = json(doService(body.replace("someone", "other"), sign(body)));
		assertEquals("签名验证失败", tampered.getString("message"));
		assertEquals("F", tampered.getString("entity"));
		assertEquals("签名验证失败", json(post("/passport/service/doService").header("app_id", "otherApp").header("sign", sign(body))
				.contentType(MediaType.APPLICATION_JSON).content(body)).getString("message"));
		assertEquals("签名验证失败", json(post("/passport/service/doService").header("app_id", "demoApp")
				.contentType(MediaType.APPLICATION_JSON).content(body)).getString("message"));
		// An empty body is refused for being empty, even though it carries a valid signature.
		assertEquals("请求参数不能为空", json(doService("", sign(""))).getString("message"));
	}

	@Test
	public void authGivesACachedCodeOrRedirectsWithState() throws Exception {
		MockHttpServletRequestBuilder auth = get("/passport/service/auth").param("appId", "demoApp").param("scope", "read")
				.param("state", "s1").param("sign", sign("read;demoApp"));
		JSONObject answer = json(auth);
		String code = answer.getString("authCode");
		assertEquals("s1", answer.getString("state"));
		// The code maps to a JSON record of appId and scope, and the ehcache entry lives for 1800
		// seconds.
		JSONObject cached = JSON.parseObject((String) LoadCacheFactory.getInstance().getCacheManager("auth_space").getCacheObjectByKey(code));
		assertEquals("demoApp", cached.getString("appId"));
		assertEquals("read", cached.getString("scope"));
		assertEquals(1800, net.sf.ehcache.CacheManager.create().getCache("auth_space").get(code).getTimeToLive());

		// The builder is reused with redirectUri added. state and authCode are appended to the
		// existing query, and the code is the same one the first call returned.
		MockHttpServletResponse redirect = mvc.perform(auth.param("redirectUri", "http://crm.localhost/cb?a=1")).andReturn().getResponse();
		assertEquals("http://crm.localhost/cb?a=1&state=s1&authCode=" + code, redirect.getRedirectedUrl());
		// the code goes only to an address inside sys_domain
		redirect = mvc.perform(get("/passport/service/auth").param("appId", "demoApp").param("scope", "read").param("sign", sign("read;demoApp"))
				.param("redirectUri", "http://client.example/cb")).andReturn().getResponse();
		// For an address outside sys_domain there is no redirect, only a JSON message.
		assertNull(redirect.getRedirectedUrl());
		assertEquals("Callback address not allowed", JSON.parseObject(redirect.getContentAsString()).getString("message"));

		// POST auth signs the body itself, and the scope read;write is stored as sent.
		String body = "{\"scope\":\"read;write\",\"state\":\"s2\"}";
		JSONObject posted = json(post("/passport/service/auth").header("app_id", "demoApp").header("sign", sign(body))
				.contentType(MediaType.APPLICATION_JSON).content(body));
		assertEquals("s2", posted.getString("state"));
		assertEquals("read;write", JSON.parseObject((String) LoadCacheFactory.getInstance().getCacheManager("auth_space")
				.getCacheObjectByKey(posted.getString("authCode"))).getString("scope"));

		// A signature made for a different scope fails. A missing scope gets the empty-parameter
		// message instead.
		assertEquals("Authorization sign failured", json(get("/passport/service/auth").param("appId", "demoApp")
				.param("scope", "write").param("sign", sign("read;demoApp"))).getString("message"));
		assertEquals("sign or appId or scope Can not be empty", json(get("/passport/service/auth").param("appId", "demoApp")
				.param("sign", "x")).getString("message"));
	}

	@Test
	public void authUrlGivesALoginLinkThatLoginActionAccepts() throws Exception {
		String user = register(unique("au"), "pw1");
		JSONObject answer = json(post("/passport/service/authUrl").contentType(MediaType.APPLICATION_JSON)
				.content("{\"sourceUrl\":\"http://client.example\",\"goUrl\":\"http://client.example/home\",\"clientCode\":\"demo\"}"));
		assertEquals("T", answer.getString("falg"));
		String link = answer.getString("msg");
		// The link points at login.html, with _client as its first parameter.
		assertTrue(link, link.startsWith("http://localhost:8080/login.html?_client="));
		JSONObject login = json(linkLogin(link, user, "pw1"));
		assertEquals("T", login.getString("flag"));
		assertEquals("http://client.example/home", login.getString("msg"));
		// a link whose go address was changed is refused
		String changed = link.replace("%2Fhome", "%2Fother");
		assertEquals("系统检测到URL信息被篡改!", json(linkLogin(changed, user, "pw1")).getString("msg"));

		// With no body, authUrl answers F under falg and the empty-parameter message.
		JSONObject empty = json(post("/passport/service/authUrl").contentType(MediaType.APPLICATION_JSON));
		assertEquals("F", empty.getString("falg"));
		assertEquals("请求参数不能为空", empty.getString("msg"));
	}

	@Test
	public void userInfoGivesTheTokensUserToASignedCall() throws Exception {
		String user = unique("ui");
		String mobile = uniqueMobile();
		// The user is registered with a mobile and an email so that the entity fields can be
		// checked.
		register(user, "pw1", mobile, user + "@example.com");
		String token = login(user, "pw1").getValue();
		// userInfo signs the token id itself.
		JSONObject answer = json(get("/passport/service/userInfo").header("app_id", "demoApp").header("sign", sign(token))
				.header("token_id", token));
		assertEquals("true", answer.getString("result"));
		JSONObject entity = answer.getJSONObject("entity");
		assertEquals(user, entity.getString("userEname"));
		assertEquals(mobile, entity.getString("mobile"));
		assertEquals(user + "@example.com", entity.getString("email"));

		// Parameters stand in for headers here, but the signature covers a different text, so the
		// check fails. The next call is signed correctly but names an unknown token and gets the
		// invalid-token message.
		assertEquals("签名验证失败", json(get("/passport/service/userInfo").param("appId", "demoApp").param("sign", sign("x"))
				.param("tokenId", token)).getString("message"));
		assertEquals("token失效", json(get("/passport/service/userInfo").header("app_id", "demoApp").header("sign", sign("gone"))
				.header("token_id", "gone")).getString("message"));
	}

	@Test
	public void accessTokenAnswersForALiveToken() throws Exception {
		String token = login(register(unique("at"), "pw1"), "pw1").getValue();
		// The service path answers access_token the same way the outside path does.
		JSONObject live = json(get("/passport/service/access_token").param("code", token));
		assertEquals("200", live.getString("state"));
		assertEquals(token, live.getString("token"));
		assertEquals("10001", json(get("/passport/service/access_token").param("code", "gone")).getString("state"));
	}
}
