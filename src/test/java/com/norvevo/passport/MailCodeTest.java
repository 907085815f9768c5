/*
 * Starts a GreenMail SMTP server on a free port with no authentication, and points mail.port at it
 * so the application's mail reaches it. After each test the property is cleared and the server
 * stopped. Each test works in one MockHttpSession: chkuEname2Email stores the encrypted e-mail,
 * snd-email mails a six-digit code, and checkRandNum checks a code against that session.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The e-mail code (job 11): the mail goes over SMTP to GreenMail, the code in it checks once. */
public class MailCodeTest extends WebTestBase {

	private GreenMail greenMail;

	@Before
	public void startMailServer() {
		// A dynamic port keeps runs from clashing over a fixed SMTP port.
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		greenMail.start();
		System.setProperty("mail.port", String.valueOf(greenMail.getSmtp().getPort()));
	}

	@After
	public void stopMailServer() {
		System.clearProperty("mail.port");
		greenMail.stop();
	}

	/**
	 * Joins the text of every part of a multipart message, in order and recursively. Any other
	 * content becomes text through String.valueOf.
	 */
	private static String text(Part part) throws Exception {
		Object content = part.getContent();
		if (!(content instanceof Multipart)) {
			return String.valueOf(content);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((Multipart) content).getCount(); i++) {
			sb.append(text(((Multipart) content).getBodyPart(i)));
		}
		return sb.toString();
	}

	/** chkuEname2Email puts the user's encrypted e-mail in the session, as the e-mail page then sends it. */
	private String encryptedEmail(MockHttpSession session, String userEname) throws Exception {
		assertEquals("T", json(post("/passport/reg/chkuEname2Email.action").session(session).param("userEname", userEname)).getString("flag"));
		return (String) session.getAttribute("userEmail");
	}

	private JSONObject check(MockHttpSession session, String code) throws Exception {
		return json(post("/passport/reg/checkRandNum.action").session(session).param("checkNum", code));
	}

	@Test
	public void mailedCodeChecksOnce() throws Exception {
		String name = unique("mail");
		register(name, "pw");
		MockHttpSession session = new MockHttpSession();
		String email = encryptedEmail(session, name);
		assertEquals("T", json(post("/passport/reg/snd-email.action").session(session).param("userEmail", email)).getString("flag"));

		// Waits up to five seconds for the first message, then reads the code between the <b> tags
		// of its body.
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		// The recipient is the address the registration gave the user.
		assertEquals(name + "@example.com", mail.getAllRecipients()[0].toString());
		Matcher code = Pattern.compile("<b>(\\d{6})</b>").matcher(text(mail));
		assertTrue(code.find());

		// A prefixed x makes the code wrong. One wrong try leaves the code usable, the right code
		// then passes, and using it a second time finds it expired.
		assertEquals("验证码错误", check(session, "x" + code.group(1)).getString("msg"));
		assertEquals("T", check(session, code.group(1)).getString("flag"));
		assertEquals("您的验证码已失效", check(session, code.group(1)).getString("msg"));

		// a new code: the third wrong try ends it
		assertEquals("T", json(post("/passport/reg/snd-email.action").session(session).param("userEmail", email)).getString("flag"));
		// The count here is the total of messages received, so 2 means the second mail has
		// arrived.
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		code = Pattern.compile("<b>(\\d{6})</b>").matcher(text(greenMail.getReceivedMessages()[1]));
		assertTrue(code.find());
		for (int i = 0; i < 3; i++) {
			assertEquals("验证码错误", check(session, "x" + code.group(1)).getString("msg"));
		}
		assertEquals("您的验证码已失效", check(session, code.group(1)).getString("msg"));
	}

	@Test
	public void noMailServerNoCode() throws Exception {
		String name = unique("nomail");
		register(name, "pw");
		MockHttpSession session = new MockHttpSession();
		String email = encryptedEmail(session, name);
		// The server is stopped before the send, so the send fails and no code is left valid in
		// the session. Any code then gets the expired-code message.
		greenMail.stop();
		JSONObject answer = json(post("/passport/reg/snd-email.action").session(session).param("userEmail", email));
		assertEquals("发送失败", answer.getString("msg"));
		assertEquals("您的验证码已失效", check(session, "123456").getString("msg"));
	}
}
