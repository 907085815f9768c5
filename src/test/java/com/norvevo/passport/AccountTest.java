/*
 * Drives the account actions through MockMvc and checks their JSON answers: logout and last-login
 * data, registration refusals, the chk* field checks with their shared wrong-password count, and
 * the password change. Each test registers its own unique names and mobiles, so tests do not
 * collide, though steps inside a test depend on earlier ones.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.norvevo.passport.common.PassPortConst;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Jobs 7 to 10 and 12: logout, last login info, registration, field checks, password change. */
public class AccountTest extends WebTestBase {

	@Test
	public void lastLoginInfoThenLogout() throws Exception {
		String name = register(unique("out"), "pw");
		Cookie cookie = login(name, "pw");
		// The last-login answer must carry this user and the very token id the login cookie holds.
		JSONObject last = json(get("/passport/last/lastmsg.action").cookie(cookie));
		assertEquals(name, last.getString("userEname"));
		assertEquals(cookie.getValue(), last.getString("tokenId"));

		MockHttpServletResponse resp = mvc.perform(get("/passport/logout/logout.action").cookie(cookie)).andReturn().getResponse();
		JSONObject answer = JSONObject.parseObject(resp.getContentAsString());
		assertEquals("T", answer.getString("flag"));
		assertEquals("http://localhost:8080/", answer.getString("msg"));
		// Max age 0 tells the browser to drop the cookie; getCookie gives null when no passport_tk
		// cookie was set, so a renamed cookie fails here with a NullPointerException.
		assertEquals(0, resp.getCookie("passport_tk").getMaxAge());
		// Logout must also remove the token from the server cache, not just clear the cookie.
		assertNull(PassPortConst.getToken(cookie.getValue()));

		// The old cookie is sent again on purpose: the server must refuse it although the client
		// still holds it.
		assertEquals("F", json(get("/passport/last/lastmsg.action").cookie(cookie)).getString("flag"));
		assertEquals("用户认证信息已失效", json(get("/passport/logout/logout.action").cookie(cookie)).getString("msg"));
	}

	@Test
	public void registrationRefusesEachBadField() throws Exception {
		String name = unique("reg");
		String mobile = uniqueMobile();
		// This first success is needed by the last three checks, which reuse its name, email and
		// mobile.
		assertEquals("注册成功!", register(name, "pw", mobile, name + "@example.com").getString("msg"));
		assertEquals("用户名不能为空", register("", "pw", uniqueMobile(), "x@example.com").getString("msg"));
		// Only userEname is sent, and the answer names the missing display name rather than the
		// missing password, email or mobile.
		assertEquals("姓名不能为空", json(post("/passport/reg/reg.action").param("userEname", unique("r"))).getString("msg"));
		assertEquals("邮箱格式不正确", register(unique("reg"), "pw", uniqueMobile(), "not-mail").getString("msg"));
		// "12345" has 5 digits where the mobile rule wants 11 starting with 1.
		assertEquals("手机号格式不正确", register(unique("reg"), "pw", "12345", "ok@example.com").getString("msg"));
		assertEquals("该用户名已被注册", register(name, "pw", uniqueMobile(), unique("m") + "@example.com").getString("msg"));
		// Every other field is fresh, so only the reused email can cause this refusal.
		assertEquals("邮箱已被注册", register(unique("reg"), "pw", uniqueMobile(), name + "@example.com").getString("msg"));
		assertEquals("手机号已被注册", register(unique("reg"), "pw", mobile, unique("m") + "@example.com").getString("msg"));
	}

	@Test
	public void fieldChecksAnswerFromTheData() throws Exception {
		String name = unique("chk");
		String mobile = uniqueMobile();
		register(name, "pw", mobile, name + "@example.com");
		assertEquals("F", json(post("/passport/reg/chkEname.action").param("userEname", name)).getString("flag"));
		assertEquals("T", json(post("/passport/reg/chkEname.action").param("userEname", unique("free"))).getString("flag"));
		assertEquals("F", json(post("/passport/reg/chkEmail.action").param("email", name + "@example.com")).getString("flag"));
		assertEquals("T", json(post("/passport/reg/chkEmail.action").param("email", unique("free") + "@example.com")).getString("flag"));
		assertEquals("F", json(post("/passport/reg/chkMobile.action").param("mobile", mobile)).getString("flag"));
		assertEquals("T", json(post("/passport/reg/chkMobile.action").param("mobile", uniqueMobile())).getString("flag"));
		assertEquals("T", json(post("/passport/reg/chkPass.action").param("userEname", name).param("userPass", "pw")).getString("flag"));
		assertEquals("F", json(post("/passport/reg/chkPass.action").param("userEname", name).param("userPass", "no")).getString("flag"));
		JSONObject found = json(post("/passport/reg/chkuEname2Email.action").param("userEname", name));
		assertEquals("T", found.getString("flag"));

		// chkPwd counts wrong passwords as login does
		assertEquals("T", json(post("/passport/reg/chkPwd.action").param("userEname", name).param("userPass", "pw")).getString("flag"));
		// Counting starts after the right password above: these two and the next wrong one make
		// three, which brings the 10-minute message; all mock requests share one remote address,
		// so the failures add up under one address and user.
		json(post("/passport/reg/chkPwd.action").param("userEname", name).param("userPass", "no"));
		json(post("/passport/reg/chkPwd.action").param("userEname", name).param("userPass", "no"));
		assertEquals("密码错误3次，请10分钟后再试",
				json(post("/passport/reg/chkPwd.action").param("userEname", name).param("userPass", "no")).getString("msg"));
		// chkPass shares the count: at the lock the right password is not confirmed either
		assertEquals("F", json(post("/passport/reg/chkPass.action").param("userEname", name).param("userPass", "pw")).getString("flag"));
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		String name = unique("pwd");
		String mobile = uniqueMobile();
		register(name, "old", mobile, name + "@example.com");
		// Passwords for this action go through pass(), while register and loginRequest take them
		// plain.
		String url = "/passport/reg/update-pwd.action";
		assertEquals("旧密码不正确", json(post(url).param("userEname", name).param("userPass", pass("bad")).param("newPass", pass("new"))
				.param("mobile", mobile).param("email", name + "@example.com")).getString("msg"));
		assertEquals("新密码与旧密码相同", json(post(url).param("userEname", name).param("userPass", pass("old")).param("newPass", pass("old"))
				.param("mobile", mobile).param("email", name + "@example.com")).getString("msg"));
		// Only a different new password with the right old one succeeds, and the login after it
		// proves the stored password changed.
		assertEquals("T", json(post(url).param("userEname", name).param("userPass", pass("old")).param("newPass", pass("new"))
				.param("mobile", mobile).param("email", name + "@example.com")).getString("flag"));
		assertEquals("T", json(loginRequest(name, "new")).getString("flag"));

		// Once the name is on the black roster the change is refused, even though "new" is now the
		// right old password.
		blackRoster(name);
		assertEquals("账户被冻结,无法修改密码,请联系管理员", json(post(url).param("userEname", name).param("userPass", pass("new"))
				.param("newPass", pass("newer")).param("mobile", mobile).param("email", name + "@example.com")).getString("msg"));
	}
}
