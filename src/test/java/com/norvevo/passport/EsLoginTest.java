/*
 * Checks esLogin against a local HTTP search server that serves the member records. Before each
 * test the server starts on a free port, and es.req.url points at it. After each test the property
 * is cleared and the server stopped, so the address never outlives a test.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.client.EsSearchStandIn;
import com.norvevo.passport.entity.Token;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * esLogin (job 18): the wired LoginUserForEsPlugin finds the member in the search server (the
 * stand-in over stubs/resources/es-kww-member.json, on a free port named by es.req.url).
 */
public class EsLoginTest extends WebTestBase {

	private HttpServer search;

	@Before
	public void startSearch() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		search = EsSearchStandIn.start(0);
		System.setProperty("es.req.url", "http://localhost:" + search.getAddress().getPort());
	}

	@After
	public void stopSearch() {
		System.clearProperty("es.req.url");
		search.stop(0);
	}

	/**
	 * Sends the password through pass, as the API expects, together with a fixed client address.
	 */
	private ResultEntity esLogin(String user, String plain) throws Exception {
		return call("esLogin", "userEname", user, "userPass", pass(plain), "addressIP", "127.0.0.1");
	}

	@Test
	public void memberLogsIn() throws Exception {
		// The token carries the user name and id stored in the member record, not the name used to
		// log in.
		Token token = (Token) esLogin("esuser", "es-pass").getEntity();
		assertEquals("wx-union-1001", token.getUserEname());
		assertEquals("m1001", token.getUserId());
	}

	@Test
	public void wrongPasswordUnknownOrStoppedMemberIsRefused() throws Exception {
		// A wrong password and an unknown member get the same message, while a stopped member gets
		// the stopped-user message.
		assertEquals("登录信息有误", esLogin("esuser", "nope").getMessage());
		assertEquals("登录信息有误", esLogin("nobody", "es-pass").getMessage());
		assertEquals("用户已停用,请联系系统管理员", esLogin("esstopped", "es-pass").getMessage());
	}
}
