/*
 * Covers SMS code login. sendSmsCode leaves each message in SmsUtil's sent list, and the test
 * takes the last one to get the code. It then logs in with loginType 2, the mobile as userEname
 * and the code as userPass. The second test removes app_config from the tsk_app_config cache to
 * show that with no SMS config nothing is sent and no code is valid, then puts it back in a
 * finally.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.client.common.SmsUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

/** SMS login (job 3): the platform's SMS config comes from the app config cache, the code from the SMS gateway. */
public class SmsLoginTest extends WebTestBase {

	private MvcResult mobileLogin(String mobile, String code) throws Exception {
		// formStr is built from the mobile and the code, in the places a name and a hashed
		// password take in a password login.
		String formStr = formStr(mobile, code);
		// cset and _client are sent empty.
		return mvc.perform(post("/passport/login/login.action").param("userEname", mobile).param("userPass", code)
				.param("formStr", formStr).param("cset", "").param("_client", "").param("loginType", "2")).andReturn();
	}

	private JSONObject sendSmsCode(String mobile) throws Exception {
		return json(get("/passport/login/sendSmsCode").param("mobile", mobile));
	}

	@Test
	public void loginWithTheTextedCode() throws Exception {
		String mobile = uniqueMobile();
		register(unique("sms"), "pw", mobile, unique("sms") + "@example.com");
		assertEquals("T", sendSmsCode(mobile).getString("flag"));
		List<Map<String, String>> sent = SmsUtil.getSentMessages();
		// The newest entry is taken to be the message just sent for this mobile, and the next
		// asserts check that.
		Map<String, String> sms = sent.get(sent.size() - 1);
		assertEquals(mobile, sms.get("mobile"));
		assertEquals("Passport", sms.get("signName"));

		assertEquals("验证码错误", JSONObject.parseObject(mobileLogin(mobile, "x").getResponse().getContentAsString()).getString("msg"));
		MvcResult ok = mobileLogin(mobile, sms.get("codeNo"));
		assertEquals("T", JSONObject.parseObject(ok.getResponse().getContentAsString()).getString("flag"));
		assertNotNull(ok.getResponse().getCookie("passport_tk"));
	}

	@Test
	public void noSmsConfigNoCode() throws Exception {
		CacheManager appConfig = LoadCacheFactory.getInstance().getCacheManager("tsk_app_config");
		Object saved = appConfig.getCacheObjectByKey("app_config");
		// The value is checked to be non-null before removal, so the finally puts back a real
		// config.
		assertNotNull(saved);
		appConfig.removeCacheObject("app_config");
		try {
			String mobile = uniqueMobile();
			assertEquals("短信发送失败", sendSmsCode(mobile).getString("msg"));
			// No sent message carries this unique mobile.
			for (Map<String, String> sms : SmsUtil.getSentMessages()) {
				assertNotEquals(mobile, sms.get("mobile"));
			}
			// Since no code was ever sent, any code fails.
			assertEquals("验证码错误", JSONObject.parseObject(mobileLogin(mobile, "123456").getResponse().getContentAsString()).getString("msg"));
		} finally {
			// Restoring in the finally keeps the SMS config for later tests even if an assertion
			// fails.
			appConfig.createCacheObject("app_config", saved);
		}
	}
}
