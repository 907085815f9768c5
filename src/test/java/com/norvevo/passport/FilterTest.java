/*
 * Sends requests through SsoServerFilter with MockMvc and checks where each one ends up. A visitor
 * is redirected to the login address unless the path is white. A logged-in user is sent to
 * tsk-index, and only the console user reaches the console view. Ticket hand-offs to a client's
 * cset address happen only when the clientSign signature matches and cset lies inside the system's
 * sys_domain. clientSign is given the login address, the system or token id, cset, go and a key.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.norvevo.passport.common.PassPortConst;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Job 6: SsoServerFilter in front of every request. */
public class FilterTest extends WebTestBase {

	/**
	 * CSET and GO lie on crm.localhost, which these tests treat as inside the crm system's
	 * sys_domain; OUT is a host outside it.
	 */
	private static final String CSET = "http://crm.localhost/cset", GO = "http://crm.localhost/home", OUT = "http://client.example/cset";

	@Test
	public void visitorsGoToTheLoginPageUnlessThePathIsWhite() throws Exception {
		// A visitor with no cookie is sent to the login address, and the go value is kept in the
		// query.
		mvc.perform(get("/passport/ssosys/console?go=" + GO)).andExpect(redirectedUrl("http://localhost:8080/login.html?go=" + GO));
		// login.html, the registration checks and the webjars files pass without a login.
		mvc.perform(get("/login.html")).andExpect(status().isOk()).andExpect(view().name("default_login"));
		mvc.perform(get("/passport/reg/chkEname.action").param("userEname", "x")).andExpect(status().isOk());
		mvc.perform(get("/webjars/js-md5/0.7.3/build/md5.min.js")).andExpect(status().isOk());
		// only the listed suffixes are static files, and white paths count from the start of the path
		mvc.perform(get("/passport/ssosys/console.s")).andExpect(redirectedUrl("http://localhost:8080/login.html"));
		mvc.perform(get("/passport/cache/login.html")).andExpect(redirectedUrl("http://localhost:8080/login.html"));
	}

	@Test
	public void loggedInUsersJumpAndOnlyTheConsoleUserOpensTheConsole() throws Exception {
		Cookie user = login(register(unique("flt"), "pw"), "pw");
		// An ordinary logged-in user who asks for the console is sent to tsk-index instead.
		mvc.perform(get("/passport/ssosys/console").cookie(user)).andExpect(redirectedUrl("/passport/login/tsk-index"));
		mvc.perform(get("/passport/login/tsk-index").cookie(user)).andExpect(view().name("tsk-index"));
		mvc.perform(get("/passport/ssosys/console").cookie(loginAdmin())).andExpect(view().name("/passport/passport-console"));
		// A plain registered user named adm still lands on tsk-index and never reaches the
		// console.
		register("adm", "adm-pw");
		mvc.perform(get("/passport/ssosys/console").cookie(login("adm", "adm-pw"))).andExpect(redirectedUrl("/passport/login/tsk-index"));

		String userId = PassPortConst.getToken(user.getValue()).getUserId();
		// With a matching signature and a cset inside the domain, the redirect carries the token
		// id (the passport_tk cookie value) as the ticket, then go, then the user id as ucsso.
		mvc.perform(get("/").cookie(user).param("sys", "crm").param("cset", CSET).param("go", GO)
				.param("_client", clientSign("http://localhost:8080", "crm", CSET, GO, "apache")))
				.andExpect(redirectedUrl(CSET + "?ticket=" + user.getValue() + "&go=" + GO + "&ucsso=" + userId));
		// no ticket for a _client that does not sign these addresses, nor for a cset outside sys_domain
		mvc.perform(get("/").cookie(user).param("sys", "crm").param("cset", CSET).param("go", GO).param("_client", "c"))
				.andExpect(redirectedUrl("/passport/login/tsk-index"));
		// The signature matches here, but OUT lies outside sys_domain, so no ticket is issued.
		mvc.perform(get("/").cookie(user).param("sys", "crm").param("cset", OUT).param("go", GO)
				.param("_client", clientSign("http://localhost:8080", "crm", OUT, GO, "apache")))
				.andExpect(redirectedUrl("/passport/login/tsk-index"));
	}

	@Test
	public void aSignedTokenIdSetsTheCookiesAndGoesToCset() throws Exception {
		// The tokenId hand-off is signed over the token id where a system hand-off is signed over
		// the system name.
		String tokenId = login(register(unique("tid"), "pw"), "pw").getValue();
		String ptlang = clientSign("http://localhost:8080", tokenId, CSET, GO, "apache");
		String userId = PassPortConst.getToken(tokenId).getUserId();

		MockHttpServletResponse resp = mvc.perform(get("/index").param("tokenId", tokenId).param("cset", CSET).param("go", GO)
				.param("ptlang", ptlang)).andReturn().getResponse();
		assertEquals(CSET + "/cset?ticket=" + tokenId + "&go=" + GO + "&ucsso=" + userId, resp.getRedirectedUrl());
		assertEquals(tokenId, resp.getCookie("passport_tk").getValue());
		assertEquals(userId, resp.getCookie("_uc.sso").getValue());

		// a forged signature sets nothing: the visitor only sees the login page
		resp = mvc.perform(get("/index").param("tokenId", tokenId).param("cset", CSET).param("go", GO).param("ptlang", "forged"))
				.andExpect(view().name("login")).andReturn().getResponse();
		assertNull(resp.getCookie("passport_tk"));
		// nor does a signed cset outside sys_domain
		resp = mvc.perform(get("/index").param("tokenId", tokenId).param("cset", OUT).param("go", GO)
				.param("ptlang", clientSign("http://localhost:8080", tokenId, OUT, GO, "apache"))).andReturn().getResponse();
		// A cset outside the domain gets neither a redirect nor a cookie, even with a matching
		// signature.
		assertNull(resp.getRedirectedUrl());
		assertNull(resp.getCookie("passport_tk"));
		// an unknown token goes back to go only inside sys_domain, else to the login address
		mvc.perform(get("/index").param("tokenId", "gone").param("go", OUT)).andExpect(redirectedUrl("http://localhost:8080"));
		mvc.perform(get("/index").param("tokenId", "gone").param("go", GO)).andExpect(redirectedUrl(GO));
	}
}
