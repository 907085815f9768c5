package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.norvevo.passport.common.ConversionModelFactory;
import com.norvevo.passport.common.JaxbUtil;
import com.norvevo.passport.common.SsoConversionModel;
import com.norvevo.passport.entity.Token;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The conversion model (job 20): the model of stubs/resources/sso-model-userdb.xml, set as
 * SsoServerFilter.init sets the one of sso-model.xml, switches it on and users come from the table
 * member of another H2 database. (The test does not write sso-model.xml into the classes folder:
 * another run on the same tree would pick it up.)
 */
public class ConversionModelTest extends WebTestBase {

	private void enableModel() throws Exception {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("sso-model-userdb.xml")) {
			String xml = IOUtils.toString(in, StandardCharsets.UTF_8);
			ConversionModelFactory.getInstance().setModel(JaxbUtil.xmlToBean(xml, SsoConversionModel.class));
		}
		assertTrue(ConversionModelFactory.getInstance().isEnable());
	}

	@Test
	public void usersComeFromTheOtherDatabase() throws Exception {
		String local = register(unique("local"), "pw");
		String name = unique("member");
		String mobile = uniqueMobile();
		try {
			enableModel();
			try (Connection conn = DriverManager.getConnection(ConversionModelFactory.getInstance().getJdbcUrl(), "sa", "");
					PreparedStatement st = conn.prepareStatement("insert into member values (?, 'Member', ?, ?, ?, 1)")) {
				st.setString(1, name);
				st.setString(2, pass("member-pw"));
				st.setString(3, name + "@example.org");
				st.setString(4, mobile);
				st.executeUpdate();
			}
			assertEquals("T", json(loginRequest(name, "member-pw")).getString("flag"));
			// settings mobileLogin=1, emailLogin=1: the outside API's login also takes a member's mobile or e-mail
			for (String id : new String[] { mobile, name + "@example.org" }) {
				assertEquals(name, ((Token) call("login", "userEname", id, "userPass", pass("member-pw")).getEntity()).getLoginInfo().getUserEname());
			}
			assertEquals("F", json(loginRequest(local, "pw")).getString("flag"));
			assertEquals("F", json(post("/passport/reg/chkEmail.action").param("email", name + "@example.org")).getString("flag"));
			assertEquals("T", json(post("/passport/reg/chkEmail.action").param("email", local + "@example.com")).getString("flag"));
			assertEquals("F", json(post("/passport/reg/chkMobile.action").param("mobile", mobile)).getString("flag"));
		} finally {
			SsoConversionModel off = new SsoConversionModel();
			off.setEnableConfig("false");
			ConversionModelFactory.getInstance().setModel(off);
		}
		assertEquals("T", json(loginRequest(local, "pw")).getString("flag"));
	}
}
