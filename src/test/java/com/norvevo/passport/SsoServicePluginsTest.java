/*
 * Tests each outside-API plug-in of the SSO service by calling it directly. The helpers store
 * users, black-roster entries and system records through the managers. call and run then set the
 * method key and name/value pairs on a ParamsVo and execute the plug-in held under that key in
 * ssoService's plugin map. A login puts a Token in PassPortConst's store, and the logout,
 * checkTokenId, lastMsg and update tests read that token back. The update plug-ins also want a
 * ptsidg SHA-1 over the token id, the user name and the new values. Names and mobiles come from
 * one shared counter, so tests do not collide in the shared database.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.OutwardSys;
import com.norvevo.passport.entity.SynInfo;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.BlackRosterManager;
import com.norvevo.passport.manager.LoginInfoManager;
import com.norvevo.passport.manager.OutwardSysManager;
import com.norvevo.passport.manager.SynInfoManager;
import com.norvevo.passport.manager.UctUserManager;
import com.norvevo.rpc.common.XMLMapParse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The outside API's plug-ins. SsoServiceImpl runs them only after the licence check, which always
 * refuses, so each is taken from the wired ssoService map by its method key and run directly.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SsoServicePluginsTest extends WebTestBase {

	@Autowired
	private UctUserManager uctUserManager;
	@Autowired
	private BlackRosterManager blackRosterManager;
	@Autowired
	private LoginInfoManager loginInfoManager;
	@Autowired
	private OutwardSysManager outwardSysManager;
	@Autowired
	private SynInfoManager synInfoManager;

	/** A stored user with password "pw1" (as the pages hash it), a unique mobile and e-mail. */
	private UctUser user(Integer status, String delStatus) {
		// Status 1 with delete flag F is the pair the login and userState tests accept as active;
		// 0, null or T lead to the refusal paths.
		UctUser u = new UctUser();
		u.setUserEname(unique("plg"));
		u.setUserCname("C" + u.getUserEname());
		// The stored password is the MD5 text the pages send, so later calls pass pass("pw1")
		// unchanged; updatePwd's test shows the new hash is stored as sent.
		u.setUserPass(pass("pw1"));
		// A unique mobile and e-mail per user mean the duplicate checks in the registration and
		// update tests only hit the conflicts a test sets up on purpose.
		u.setMobile(uniqueMobile());
		u.setEmail(u.getUserEname() + "@example.com");
		u.setUserStatus(status);
		u.setDelStatus(delStatus);
		uctUserManager.saveInfo(vo(u));
		return u;
	}

	/** Logs in through the login plug-in and gives the stored token. */
	private Token loggedIn(UctUser u) throws Exception {
		return (Token) call("login", "userEname", u.getUserEname(), "userPass", pass("pw1"), "addressIP", "10.2.0.1").getEntity();
	}

	private static String sha1(String... items) {
		// Hashes the items in the order given, not sorted: updateUserInfo refuses token, name,
		// email, mobile, name-text but accepts token, name, mobile, email, name-text.
		return PassportHelper.getInstance().SHA1(Arrays.asList(items));
	}

	private List<UctUser> rows(String ename) {
		// Only the user name is set on the filter, so getList returns the rows stored under that
		// name.
		UctUser filter = new UctUser();
		filter.setUserEname(ename);
		return uctUserManager.getList(vo(filter));
	}

	private UctUser reload(UctUser u) {
		// Takes the first row and throws if none exists, so it is only used on users that were
		// saved.
		return rows(u.getUserEname()).get(0);
	}

	// The entry carries only the account and no address; WebTestBase.blackRoster also sets
	// 127.0.0.1.
	private void black(String account) {
		BlackRoster br = new BlackRoster();
		br.setBrAccount(account);
		br.setBrCreatetime("2026-01-01 00:00:00");
		blackRosterManager.saveInfo(vo(br));
	}

	// Goes through doService rather than a plug-in. A known key gets the disabled message with a
	// null entity, while an unknown key gets entity F and the service-not-found message.
	@Test
	public void ssoServiceRefusesThroughTheLicence() {
		ParamsVo vo = new ParamsVo();
		vo.setMethodKey("userState");
		vo.setParams("userEname", "anyone");
		ResultEntity refused = ssoService.doService(vo);
		assertEquals("功能已停用或已删除！", refused.getMessage());
		assertNull(refused.getEntity());
		vo.setMethodKey("noSuchKey");
		ResultEntity unknown = ssoService.doService(vo);
		assertEquals("F", unknown.getEntity());
		assertEquals("您访问的服务不存在或未启用", unknown.getMessage());
	}

	// The two records differ only in status: "0" is accepted and "1" is refused even from an
	// authorised address.
	@Test
	public void checkSysGate() throws Exception {
		OutwardSys sys = new OutwardSys();
		sys.setSysEname(unique("sys"));
		sys.setSysAccreditip("127.0.0.1,10.0.0.5");
		sys.setSysStatus("0");
		outwardSysManager.saveInfo(vo(sys));
		OutwardSys frozen = new OutwardSys();
		frozen.setSysEname(unique("sys"));
		frozen.setSysAccreditip("127.0.0.1");
		frozen.setSysStatus("1");
		outwardSysManager.saveInfo(vo(frozen));

		assertEquals(true, run("checkSys", "sysEname", sys.getSysEname(), "sysAccreditip", "10.0.0.5"));
		assertEquals(false, run("checkSys", "sysEname", sys.getSysEname(), "sysAccreditip", "10.9.9.9"));
		assertEquals(false, run("checkSys", "sysEname", sys.getSysEname(), "sysAccreditip", "10.0.0"));
		assertEquals(false, run("checkSys", "sysEname", unique("nosys"), "sysAccreditip", "127.0.0.1"));
		assertEquals(false, run("checkSys", "sysEname", frozen.getSysEname(), "sysAccreditip", "127.0.0.1"));
		// the otherGO system passes without a record or an address
		assertEquals(true, run("checkSys", "sysEname", "mobile"));
		// An empty system name is refused before any lookup, and a known system with no address
		// gets the empty-IP message.
		assertEquals("F", call("checkSys", "sysEname", "").getEntity());
		assertEquals("系统IP不能为空", call("checkSys", "sysEname", sys.getSysEname()).getMessage());
	}

	@Test
	public void loginStoresTokenAndRefusesWrongPasswordBlackRosterAndDisabledUsers() throws Exception {
		UctUser u = user(1, "F");
		ResultEntity ok = call("login", "userEname", u.getUserEname(), "userPass", pass("pw1"), "addressIP", "10.2.0.1");
		Token token = (Token) ok.getEntity();
		// The token kept under its id holds the name and mobile DES-encrypted, and
		// DesUtils.decrypt gives back the stored plain values.
		Token kept = PassPortConst.getToken(token.getTokenId());
		assertEquals(u.getUserEname(), DesUtils.getInstance().decrypt(kept.getUserEname()));
		assertEquals(u.getMobile(), DesUtils.getInstance().decrypt(kept.getMobile()));
		assertEquals("10.2.0.1", kept.getLoginInfo().getLgnLastipaddress());

		ResultEntity wrong = call("login", "userEname", u.getUserEname(), "userPass", pass("bad"), "addressIP", "10.2.0.2");
		assertEquals("登录信息有误", wrong.getMessage());
		assertEquals("1", PassPortConst.getLonErrToken("10.2.0.2", u.getUserEname()).getLoginCount());
		// isCheckPass=F logs in by name alone
		assertTrue(call("login", "userEname", u.getUserEname(), "isCheckPass", "F").getEntity() instanceof Token);
		// Without isCheckPass=F a missing password is refused, and an unknown name gets the same
		// message as a wrong password.
		assertEquals("密码不能为空", call("login", "userEname", u.getUserEname()).getMessage());
		assertEquals("登录信息有误", call("login", "userEname", unique("nouser"), "userPass", pass("pw1")).getMessage());

		UctUser blacked = user(1, "F");
		black(blacked.getUserEname());
		ResultEntity locked = call("login", "userEname", blacked.getUserEname(), "userPass", pass("pw1"), "addressIP", "10.2.0.3");
		assertEquals("F", locked.getEntity());
		assertEquals("账户已被锁定", locked.getMessage());
		// A single attempt by a black-rostered name already leaves the count at "12" for that
		// address, against "1" for a wrong password.
		assertEquals("12", PassPortConst.getLonErrToken("10.2.0.3", blacked.getUserEname()).getLoginCount());

		// the user centre's rights (demo=/demo) gate a login with reqSysCode
		registerDemo();
		assertTrue(call("login", "userEname", "demo", "userPass", pass("demo-pw"), "reqSysCode", "demo").getEntity() instanceof Token);
		// The same user and password pass for reqSysCode demo but get F with the no-rights message
		// for crm.
		ResultEntity noRight = call("login", "userEname", "demo", "userPass", pass("demo-pw"), "reqSysCode", "crm");
		assertEquals(Arrays.asList("F", "您没有系统登录权限"), Arrays.asList(noRight.getEntity(), noRight.getMessage()));

		// A disabled user and a delete-marked user each get their own message, even with the right
		// password.
		UctUser disabled = user(0, "F");
		assertEquals("用户已停用,请联系系统管理员",
				call("login", "userEname", disabled.getUserEname(), "userPass", pass("pw1")).getMessage());
		UctUser deleted = user(1, "T");
		assertEquals("用户已留痕删除,请联系系统管理员",
				call("login", "userEname", deleted.getUserEname(), "userPass", pass("pw1")).getMessage());
	}

	@Test
	public void logoutChecksTheUserAndRemovesTheToken() throws Exception {
		UctUser u = user(1, "F");
		Token token = loggedIn(u);
		// A name that does not belong to the token is refused, and the token stays in the store,
		// as the next assertion checks.
		ResultEntity mismatch = call("logout", "tokenId", token.getTokenId(), "userEname", unique("other"));
		assertEquals("用户名不匹配", mismatch.getMessage());
		assertNotNull(PassPortConst.getToken(token.getTokenId()));
		// userEname is required: leaving it out gives the missing-parameter message that names the
		// field.
		assertEquals("缺少必要参数:[userEname]", call("logout", "tokenId", token.getTokenId()).getMessage());

		// A matching logout answers T and removes the token; a second logout with the same id
		// answers N instead of failing.
		assertEquals("T", call("logout", "tokenId", token.getTokenId(), "userEname", u.getUserEname()).getEntity());
		assertNull(PassPortConst.getToken(token.getTokenId()));
		assertEquals("N", call("logout", "tokenId", token.getTokenId(), "userEname", u.getUserEname()).getEntity());
	}

	@Test
	public void checkTokenIdWithAndWithoutRefresh() throws Exception {
		UctUser u = user(1, "F");
		Token token = loggedIn(u);
		// Without loginType the answer is the token id as entity and the user name as message;
		// loginType 1 gives the whole Token.
		ResultEntity valid = call("checkTokenId", "tokenId", token.getTokenId());
		assertEquals(token.getTokenId(), valid.getEntity());
		assertEquals(u.getUserEname(), valid.getMessage());
		assertTrue(call("checkTokenId", "tokenId", token.getTokenId(), "loginType", "1").getEntity() instanceof Token);

		// Without refresh, an unknown token id gives F even when a valid user name is sent.
		assertEquals("F", call("checkTokenId", "tokenId", "gone", "userEname", u.getUserEname()).getEntity());
		// refresh gives a missing token a new one for the user
		ResultEntity refreshed = call("checkTokenId", "tokenId", "gone", "userEname", u.getUserEname(), "refresh", "T",
				"sysAccreditip", "10.2.0.4");
		// The refreshed answer is the new token id as a String, and the store holds a token under
		// it for the same user.
		String newId = (String) refreshed.getEntity();
		assertEquals(u.getUserEname(), DesUtils.getInstance().decrypt(PassPortConst.getToken(newId).getUserEname()));
		UctUser disabled = user(0, "F");
		// Refresh is refused with F for a disabled user, so a new token needs an active account.
		assertEquals("F", call("checkTokenId", "tokenId", "gone", "userEname", disabled.getUserEname(), "refresh", "T").getEntity());
	}

	@Test
	public void lastMsgGivesTheStoredLoginInfo() throws Exception {
		UctUser u = user(1, "F");
		Token token = loggedIn(u);
		LoginInfo info = new LoginInfo();
		info.setUserEname(u.getUserEname());
		info.setLgnLastipaddress("10.2.0.5");
		info.setLgnLastsys("demo");
		loginInfoManager.saveInfo(vo(info));

		LoginInfo last = (LoginInfo) call("lastMsg", "tokenId", token.getTokenId(), "userEname", u.getUserEname()).getEntity();
		assertEquals("10.2.0.5", last.getLgnLastipaddress());
		assertEquals("demo", last.getLgnLastsys());
		// An unknown token is refused with the expired-token message, while a valid token with a
		// name that has no row gives F.
		assertEquals("token已过期或不存在", call("lastMsg", "tokenId", "gone", "userEname", u.getUserEname()).getMessage());
		assertEquals("F", call("lastMsg", "tokenId", token.getTokenId(), "userEname", unique("norow")).getEntity());
	}

	@Test
	public void userStateByStatusAndDeleteFlag() throws Exception {
		assertEquals("T", call("userState", "userEname", user(1, "F").getUserEname()).getEntity());
		assertEquals("用户名不存在!", call("userState", "userEname", unique("nouser")).getMessage());
		assertEquals("用户已停用,请联系系统管理员!", call("userState", "userEname", user(0, "F").getUserEname()).getMessage());
		assertEquals("用户已留痕删除或拉入黑名单,请联系系统管理员!", call("userState", "userEname", user(1, "T").getUserEname()).getMessage());
		// A null status gets its own abnormal-state message, separate from the disabled message
		// for 0.
		assertEquals("用户状态异常,请联系系统管理员!", call("userState", "userEname", user(null, "F").getUserEname()).getMessage());
	}

	@Test
	public void updatePwdNeedsTheOldPasswordAndNoBlackRoster() throws Exception {
		UctUser u = user(1, "F");
		// The old password is checked first, then equality with the new one; only a different new
		// hash is stored.
		assertEquals("旧密码不正确", call("updatePwd", "userEname", u.getUserEname(), "userPass", pass("bad"), "newPass", pass("pw2")).getMessage());
		assertEquals("新密码与旧密码相同", call("updatePwd", "userEname", u.getUserEname(), "userPass", pass("pw1"), "newPass", pass("pw1")).getMessage());
		assertEquals("T", call("updatePwd", "userEname", u.getUserEname(), "userPass", pass("pw1"), "newPass", pass("pw2")).getEntity());
		assertEquals(pass("pw2"), reload(u).getUserPass());

		UctUser blacked = user(1, "F");
		black(blacked.getUserEname());
		// A black-rostered user is refused with F even with the right old password.
		assertEquals("F", call("updatePwd", "userEname", blacked.getUserEname(), "userPass", pass("pw1"), "newPass", pass("pw2")).getEntity());
	}

	@Test
	public void updateCnameChecksPtsidgAndDecodesEscapes() throws Exception {
		UctUser u = user(1, "F");
		String tk = loggedIn(u).getTokenId();
		// In source this is backslash-u escape text, not the characters themselves; the plug-in
		// decodes it before storing.
		String cname = "\\u5f20\\u4e09";
		// The signature covers a different name than the one sent, which gives the tampering
		// message.
		assertEquals("系统检测到信息被篡改", call("updateCname", "tokenId", tk, "userEname", u.getUserEname(), "userCname", cname,
				"ptsidg", sha1(tk, u.getUserEname(), "other")).getMessage());
		// ptsidg is computed over the escaped text as sent, so the check runs on the raw parameter
		// before it is decoded.
		assertEquals("T", call("updateCname", "tokenId", tk, "userEname", u.getUserEname(), "userCname", cname,
				"ptsidg", sha1(tk, u.getUserEname(), cname)).getEntity());
		assertEquals("张三", reload(u).getUserCname());
	}

	@Test
	public void updateEmailChecksPtsidgTokenAndTakenEmail() throws Exception {
		UctUser u = user(1, "F");
		UctUser other = user(1, "F");
		String tk = loggedIn(u).getTokenId();
		String email = unique("new") + "@example.com";
		// With no ptsidg at all the call stops at the missing-check-parameter message.
		assertEquals("校验参数缺失", call("updateEmail", "tokenId", tk, "userEname", u.getUserEname(), "email", email).getMessage());
		// The signature matches the values sent, including the unknown id "gone", so the refusal
		// comes from the token lookup, not the signature.
		assertEquals("用户未登录或认证已过期", call("updateEmail", "tokenId", "gone", "userEname", u.getUserEname(), "email", email,
				"ptsidg", sha1("gone", u.getUserEname(), email)).getMessage());
		// Another user's e-mail is refused as taken even with a valid signature.
		assertEquals("邮箱已存在", call("updateEmail", "tokenId", tk, "userEname", u.getUserEname(), "email", other.getEmail(),
				"ptsidg", sha1(tk, u.getUserEname(), other.getEmail())).getMessage());
		assertEquals("T", call("updateEmail", "tokenId", tk, "userEname", u.getUserEname(), "email", email,
				"ptsidg", sha1(tk, u.getUserEname(), email)).getEntity());
		assertEquals(email, reload(u).getEmail());
	}

	@Test
	public void updateMobileChecksPtsidgUserAndTakenMobile() throws Exception {
		UctUser u = user(1, "F");
		UctUser other = user(1, "F");
		String tk = loggedIn(u).getTokenId();
		String mobile = uniqueMobile();
		// The token belongs to u while the name and signature are other's, so the token's user
		// must equal userEname.
		assertEquals("用户名不一致", call("updateMobile", "tokenId", tk, "userEname", other.getUserEname(), "mobile", mobile,
				"ptsidg", sha1(tk, other.getUserEname(), mobile)).getMessage());
		// Another user's mobile is refused as taken even with a valid signature.
		assertEquals("手机号已存在", call("updateMobile", "tokenId", tk, "userEname", u.getUserEname(), "mobile", other.getMobile(),
				"ptsidg", sha1(tk, u.getUserEname(), other.getMobile())).getMessage());
		assertEquals("T", call("updateMobile", "tokenId", tk, "userEname", u.getUserEname(), "mobile", mobile,
				"ptsidg", sha1(tk, u.getUserEname(), mobile)).getEntity());
		assertEquals(mobile, reload(u).getMobile());
	}

	@Test
	public void updateUserInfoChangesAllThreeFields() throws Exception {
		UctUser u = user(1, "F");
		UctUser other = user(1, "F");
		String tk = loggedIn(u).getTokenId();
		String mobile = uniqueMobile();
		String email = unique("info") + "@example.com";
		assertEquals("系统检测到信息被篡改", call("updateUserInfo", "tokenId", tk, "userEname", u.getUserEname(), "mobile", mobile,
				"email", email, "userCname", "New", "ptsidg", sha1(tk, u.getUserEname(), email, mobile, "New")).getMessage());
		// The signature is valid here, so the refusal comes only from the taken mobile.
		assertEquals("手机号已存在", call("updateUserInfo", "tokenId", tk, "userEname", u.getUserEname(), "mobile", other.getMobile(),
				"email", email, "userCname", "New", "ptsidg", sha1(tk, u.getUserEname(), other.getMobile(), email, "New")).getMessage());
		assertEquals("T", call("updateUserInfo", "tokenId", tk, "userEname", u.getUserEname(), "mobile", mobile,
				"email", email, "userCname", "New", "ptsidg", sha1(tk, u.getUserEname(), mobile, email, "New")).getEntity());
		UctUser now = reload(u);
		assertEquals(Arrays.asList(mobile, email, "New"), Arrays.asList(now.getMobile(), now.getEmail(), now.getUserCname()));
		// a new name alone: the user's own e-mail and mobile are no duplicates
		assertEquals("T", call("updateUserInfo", "tokenId", tk, "userEname", u.getUserEname(), "mobile", mobile,
				"email", email, "userCname", "Newer", "ptsidg", sha1(tk, u.getUserEname(), mobile, email, "Newer")).getEntity());
	}

	@Test
	public void userOwRegServiceCreatesTheUserAndSendsItToTheSystem() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free loopback port, which is read back into the sync
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sync", exchange -> {
			String request = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			// The reply is the head/body XML that XMLMapParse reads, with a true result and entity
			// T.
			byte[] answer = "<xml-body><Head><Result>true</Result></Head><Body><Entity>T</Entity></Body></xml-body>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
			// The body is queued only after the reply is written.
			received.offer(request);
		});
		server.start();
		try {
			SynInfo syn = new SynInfo();
			syn.setSysEname(unique("syn"));
			// An http record whose address is this server's /sync path; registering with this
			// sysEname syncs the new user to it.
			syn.setSynUseAgree("http");
			syn.setSynSeraddr("http://127.0.0.1:" + server.getAddress().getPort() + "/sync");
			synInfoManager.saveInfo(vo(syn));

			// two registrations in a row: each new user is sent once, with its own data
			Map<String, List<Object>> expected = new HashMap<String, List<Object>>();
			Map<String, List<Object>> arrived = new HashMap<String, List<Object>>();
			String ename = null;
			String mobile = null;
			// the first sync thread goes on only once the second registration is done, as under load
			CountDownLatch secondDone = new CountDownLatch(1);
			// Holds back only a setMethodKey call with synInfoPlugin on this first vo, for up to
			// 20 seconds or until the latch opens. Other keys wait 0 seconds, which returns at
			// once.
			ParamsVo first = new ParamsVo() {
				@Override
				public void setMethodKey(String methodKey) {
					super.setMethodKey(methodKey);
					try {
						secondDone.await("synInfoPlugin".equals(methodKey) ? 20 : 0, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// Restores the interrupt flag so the interruption stays visible to the
						// caller.
						Thread.currentThread().interrupt();
					}
				}
			};
			// The first registration uses the delaying vo and the second a plain one.
			for (ParamsVo vo : Arrays.asList(first, new ParamsVo())) {
				ename = unique("owreg");
				mobile = uniqueMobile();
				ResultEntity reg = (ResultEntity) run(vo, "userOwRegService", "userEname", ename, "userCname", "Reg", "email",
						ename + "@example.com", "mobile", mobile, "userPass", pass("pw1"), "sysEname", syn.getSysEname());
				assertEquals("用户注册成功", reg.getMessage());
				UctUser row = rows(ename).get(0);
				assertEquals(Integer.valueOf(1), row.getUserStatus());
				// Records name to [mobile, userId] from the stored row, to compare with what the
				// server receives.
				expected.put(ename, Arrays.asList(mobile, row.getUserId()));
			}
			// Releases the first sync only after both registrations have returned.
			secondDone.countDown();
			// Waits up to 20 seconds while fewer than two messages have arrived, then 1 second for
			// any extra, and stops at the first empty poll.
			for (String sent; (sent = received.poll(arrived.size() < 2 ? 20 : 1, TimeUnit.SECONDS)) != null;) {
				Map<String, Object> head = new HashMap<String, Object>();
				Map<String, Object> body = new HashMap<String, Object>();
				assertTrue(XMLMapParse.instance().xmlGetData(sent, head, body));
				assertEquals("userOwRegService", head.get("MethodCode"));
				// put returning non-null would mean the same user was sent twice, so each name
				// must arrive exactly once.
				assertNull(arrived.put((String) body.get("userEname"), Arrays.asList(body.get("mobile"), body.get("userId"))));
			}
			// Equal maps show each user went out once with its own mobile and id, not the data of
			// the other registration.
			assertEquals(expected, arrived);

			// taken name, e-mail or mobile: nothing stored
			assertEquals("F", call("userOwRegService", "userEname", ename, "userCname", "Reg", "email", unique("x") + "@example.com",
					"mobile", uniqueMobile(), "userPass", pass("pw1")).getEntity());
			String second = unique("owreg");
			// mobile still holds the second registration's number, so a fresh name with that
			// mobile is refused and stores no row.
			assertEquals("F", call("userOwRegService", "userEname", second, "userCname", "Reg", "email", unique("y") + "@example.com",
					"mobile", mobile, "userPass", pass("pw1")).getEntity());
			assertTrue(rows(second).isEmpty());
			assertEquals("密码不能为空", call("userOwRegService", "userEname", second, "userCname", "Reg", "email", "z@example.com",
					"mobile", uniqueMobile()).getMessage());
		} finally {
			// Stops the server at once, even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void userOwChkChecksNameEmailOrMobile() throws Exception {
		UctUser u = user(1, "F");
		assertEquals("F", call("userOwChk", "userEname", u.getUserEname()).getEntity());
		assertEquals("T", call("userOwChk", "userEname", unique("free")).getEntity());
		assertEquals("F", call("userOwChk", "email", u.getEmail()).getEntity());
		assertEquals("F", call("userOwChk", "mobile", u.getMobile()).getEntity());
		assertEquals("T", call("userOwChk", "mobile", uniqueMobile()).getEntity());
		assertEquals("查询条件为空", call("userOwChk").getMessage());
	}

	@Test
	public void userOwSocketLoginKeepsATokenForTheRightPassword() throws Exception {
		UctUser u = user(1, "F");
		Token token = (Token) call("userOwSocketLogin", "userEname", u.getUserEname(), "userPass", pass("pw1"), "addressIP", "10.2.0.6").getEntity();
		// This token carries the encrypted e-mail, where the login plug-in's token is checked for
		// the mobile.
		Token kept = PassPortConst.getToken(token.getTokenId());
		assertEquals(u.getUserEname(), DesUtils.getInstance().decrypt(kept.getUserEname()));
		assertEquals(u.getEmail(), DesUtils.getInstance().decrypt(kept.getEmail()));
		// Unlike the login plug-in, a wrong password gets its own message, distinct from the
		// message for an unknown name.
		assertEquals("密码错误", call("userOwSocketLogin", "userEname", u.getUserEname(), "userPass", pass("bad")).getMessage());
		assertEquals("登录信息有误", call("userOwSocketLogin", "userEname", unique("nouser"), "userPass", pass("pw1")).getMessage());
		assertEquals("用户名不能为空", call("userOwSocketLogin", "userPass", pass("pw1")).getMessage());
	}
}
