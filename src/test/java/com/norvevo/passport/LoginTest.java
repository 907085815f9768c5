/*
 * Posts login forms through MockMvc and checks the JSON answer, the passport_tk and _uc.sso
 * cookies, the token held in PassPortConst and the failed-login counts. It also checks each
 * refusal: a changed form, a bad client signature, a black roster entry and a disabled user. The
 * managers read and change stored users and login records directly.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.LoginInfoManager;
import com.norvevo.passport.manager.UctUserManager;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

/** Job 2: password login through login.action. */
public class LoginTest extends WebTestBase {

	@Autowired
	private LoginInfoManager loginInfoManager;
	@Autowired
	private UctUserManager uctUserManager;

	@Test
	public void loginSetsCookiesStoresTokenAndLastLoginInfo() throws Exception {
		String name = register(unique("login"), "pw1");
		MockHttpServletResponse resp = mvc.perform(loginRequest(name, "pw1")).andReturn().getResponse();
		JSONObject answer = JSONObject.parseObject(resp.getContentAsString());
		assertEquals("T", answer.getString("flag"));
		// On success msg holds the page to go to next, and the token id is returned in both the
		// answer and the passport_tk cookie.
		assertEquals("http://localhost:8080/passport/login/tsk-index", answer.getString("msg"));
		String tokenId = resp.getCookie("passport_tk").getValue();
		assertEquals(answer.getString("tokenId"), tokenId);

		Token token = PassPortConst.getToken(tokenId);
		// The token keeps the user name encrypted with DesUtils, and decrypting gives back the
		// name used to log in.
		assertEquals(name, DesUtils.getInstance().decrypt(token.getUserEname()));
		assertEquals(token.getUserId(), resp.getCookie("_uc.sso").getValue());

		ParamsVo<LoginInfo> vo = new ParamsVo<LoginInfo>();
		vo.setInfoId(name);
		LoginInfo info = null;
		// The last-login record is written apart from the request, so the test polls up to 50
		// times at 100 ms, about five seconds, looking the record up by user name.
		for (int i = 0; i < 50 && info == null; i++) {
			Thread.sleep(100);
			info = (LoginInfo) loginInfoManager.getInfoById(vo);
		}
		assertEquals(tokenId, info.getTokenId());
	}

	@Test
	public void logsInByMobileAndEmail() throws Exception {
		String name = unique("mob");
		String mobile = uniqueMobile();
		// The user is registered with a mobile and an e-mail, and a login by either works.
		register(name, "pw", mobile, name + "@example.com");
		assertNotNull(login(mobile, "pw"));
		assertNotNull(login(name + "@example.com", "pw"));
		// A wrong password sent with a mobile gets the same general message as one sent with a
		// name.
		assertEquals("登录信息有误", json(loginRequest(mobile, "bad")).getString("msg"));
	}

	@Test
	public void wrongPasswordsCountAndWait() throws Exception {
		String name = register(unique("wrong"), "right");
		assertEquals("登录信息有误", json(loginRequest(name, "bad")).getString("msg"));
		json(loginRequest(name, "bad"));
		assertEquals("密码错误3次，请10分钟后再试", json(loginRequest(name, "bad")).getString("msg"));
		assertEquals("3", PassPortConst.getLonErrToken("127.0.0.1", name).getLoginCount());
		// the right password waits too, until ten minutes have passed
		assertEquals("F", json(loginRequest(name, "right")).getString("flag"));
	}

	@Test
	public void refusesTamperedFormsBlackRosterAndDisabledUsers() throws Exception {
		String name = register(unique("refuse"), "pw");
		// A formStr that does not match the other fields is refused with the message about changed
		// request data.
		assertEquals("系统检测到请求信息被篡改!", json(post("/passport/login/login.action").param("userEname", name)
				.param("userPass", pass("pw")).param("formStr", "0000")).getString("msg"));

		// a client system's hand-off is signed: _client = SHA1 of the sorted values
		String cset = "http://client.example/cset", go = "http://client.example/home";
		String client = clientSign("http://localhost:8080", "crm", cset, go, "apache");
		String userPass = pass("pw");
		// formStr is built over the tampered _client, so the form check passes and only the URL
		// signature check refuses the request.
		String formStr = formStr(cset, "tampered", name, userPass);
		JSONObject answer = json(post("/passport/login/login.action").param("userEname", name).param("userPass", userPass)
				.param("formStr", formStr).param("sys", "crm").param("cset", cset).param("go", go).param("_client", "tampered"));
		assertEquals("系统检测到URL信息被篡改!", answer.getString("msg"));
		formStr = formStr(cset, client, name, userPass);
		answer = json(post("/passport/login/login.action").param("userEname", name).param("userPass", userPass)
				.param("formStr", formStr).param("sys", "crm").param("cset", cset).param("go", go).param("_client", client));
		assertEquals("T", answer.getString("flag"));
		// With a matching signature, msg holds the client's go address rather than tsk-index.
		assertEquals(go, answer.getString("msg"));

		blackRoster(name);
		assertEquals("F", json(loginRequest(name, "pw")).getString("flag"));
		// A refused login sets no passport_tk cookie.
		assertNull(mvc.perform(loginRequest(name, "pw")).andReturn().getResponse().getCookie("passport_tk"));

		String off = register(unique("off"), "pw");
		UctUser user = new UctUser();
		user.setUserEname(off);
		UctUser stored = uctUserManager.getList(vo(user)).get(0);
		// Setting userStatus to 0 in storage makes the next login answer with the disabled-user
		// message.
		stored.setUserStatus(0);
		uctUserManager.editInfo(vo(stored));
		assertEquals("用户已停用,请联系系统管理员!", json(loginRequest(off, "pw")).getString("msg"));
		assertNotNull(PassPortConst.getLonErrToken("127.0.0.1", name));
	}
}
