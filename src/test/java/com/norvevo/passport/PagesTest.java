/*
 * Checks the pages the login controllers render, and the login that hands a code to a registered
 * outward system. The login-page aliases must copy the hand-off parameters into the model. A login
 * naming a registered system returns its go address with a code appended and sets the passport_tk
 * cookie, which the pages after login read until logout. The last test relies on sys_domain
 * letting crm.localhost through but not client.example.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.passport.entity.OutwardSys;
import com.norvevo.passport.manager.OutwardSysManager;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

/** Jobs 1, 4 and 5: the login pages, the JWT login and the pages after login. */
public class PagesTest extends WebTestBase {

	@Autowired
	private OutwardSysManager outwardSysManager;

	@Test
	public void loginPagesPassTheHandOffThrough() throws Exception {
		// All three aliases render the same view. Each hand-off parameter is stored as
		// parameter_<name>; for _client the leading underscore is dropped, giving
		// parameter_client.
		for (String page : new String[] { "/login.html", "/login.jsp", "/passport/login.jsp" }) {
			mvc.perform(get(page).param("go", "g").param("cset", "c").param("sys", "s").param("_client", "k").param("reqSysCode", "r"))
					.andExpect(view().name("default_login")).andExpect(model().attribute("parameter_go", "g"))
					.andExpect(model().attribute("parameter_cset", "c")).andExpect(model().attribute("parameter_sys", "s"))
					.andExpect(model().attribute("parameter_client", "k")).andExpect(model().attribute("parameter_reqSysCode", "r"));
		}
		// /index renders the login view rather than default_login.
		mvc.perform(get("/index").param("go", "g")).andExpect(view().name("login")).andExpect(model().attribute("parameter_go", "g"));
		// The lowercase clientid parameter lands in the model as parameter_clientId.
		mvc.perform(get("/login_jwt.html").param("clientid", "crm")).andExpect(view().name("login_jwt"))
				.andExpect(model().attribute("parameter_clientId", "crm"));
	}

	@Test
	public void jwtLoginGivesACodeToARegisteredSystem() throws Exception {
		String sys = unique("jwt");
		OutwardSys outwardSys = new OutwardSys();
		outwardSys.setSysEname(sys);
		// The system is saved with status "0" before the login so that clientid names a known
		// system. The last login in this test shows that an unknown name gets F.
		outwardSys.setSysStatus("0");
		outwardSysManager.saveInfo(vo(outwardSys));
		String name = register(unique("jwtu"), "pw");
		// formStr is built from the same name and hashed password that are sent as userEname and
		// userPass.
		String formStr = formStr(name, pass("pw"));

		MockHttpServletResponse response = mvc.perform(post("/passport/login/login").param("userEname", name).param("userPass", pass("pw"))
				.param("formStr", formStr).param("clientid", sys).param("go", "http://client.example/home")).andReturn().getResponse();
		JSONObject answer = JSON.parseObject(response.getContentAsString());
		assertEquals("T", answer.getString("flag"));
		// The code is 32 uppercase hex characters, appended as the only query parameter of the go
		// address.
		assertTrue(answer.getString("msg").matches("http://client\\.example/home\\?code=[0-9A-F]{32}"));
		// the cookie "uni_"+code names the token on the pages after login, and logout removes it
		Cookie cookie = response.getCookie("passport_tk");
		mvc.perform(get("/passport/login/tsk-index").cookie(cookie)).andExpect(view().name("tsk-index"));
		assertEquals(name, json(get("/passport/last/lastmsg.action").cookie(cookie)).getString("userEname"));
		assertEquals("T", json(get("/passport/logout/logout.action").cookie(cookie)).getString("flag"));
		// After logout, lastmsg answers F for the very same cookie, so the token is gone on the
		// server side and not only on the client.
		assertEquals("F", json(get("/passport/last/lastmsg.action").cookie(cookie)).getString("flag"));

		answer = json(post("/passport/login/login").param("userEname", name).param("userPass", pass("pw"))
				.param("formStr", formStr).param("clientid", unique("nosys")).param("go", "http://client.example/home"));
		assertEquals("F", answer.getString("flag"));
	}

	@Test
	public void pagesAfterLogin() throws Exception {
		Cookie cookie = loginAdmin();
		mvc.perform(get("/passport/login/login-success.action").cookie(cookie)).andExpect(view().name("/passport/passport-success"))
				.andExpect(model().attribute("tokenId", cookie.getValue()));
		mvc.perform(get("/passport/login/login-request.action")).andExpect(view().name("/passport/passport-request"));
		// crm.localhost lies inside sys_domain, so the redirect goes straight to it.
		mvc.perform(get("/passport/login/outside.action").param("go", "http://crm.localhost/")).andExpect(redirectedUrl("http://crm.localhost/"));
		// an address outside sys_domain: the login address instead
		mvc.perform(get("/passport/login/outside.action").param("go", "http://client.example/")).andExpect(redirectedUrl("http://localhost:8080"));
	}
}
