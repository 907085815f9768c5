package com.norvevo.passport;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.api.ApiService;
import com.norvevo.api.manager.PluginConnector;
import com.norvevo.passport.common.SsoServerFilter;
import com.norvevo.tools.MD5Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program as web.xml joins it: the root Spring XML, the MVC XML and SsoServerFilter in front,
 * on the in-memory H2 database. One context is shared by all test classes.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({ @ContextConfiguration("classpath:spring/applicationContext.xml"),
		@ContextConfiguration("classpath:spring/spring-mvc.xml") })
public abstract class WebTestBase {

	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

	@Autowired
	protected WebApplicationContext wac;

	protected MockMvc mvc;

	@Autowired
	protected ApiService ssoService;

	@Before
	public void setUpMvc() throws Exception {
		SsoServerFilter filter = new SsoServerFilter();
		filter.init(new MockFilterConfig(wac.getServletContext()));
		// Under "/" the container gives the whole path as the servlet path, which the filter reads.
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(filter)
				.defaultRequest(get("/").with(r -> { r.setServletPath(r.getRequestURI()); return r; })).build();
	}

	/** A plug-in of the wired ssoService map: SsoServiceImpl runs them only behind the licence check. */
	@SuppressWarnings("unchecked")
	protected PluginConnector ssoPlugin(String methodKey) {
		return ((Map<String, PluginConnector>) ReflectionTestUtils.getField(ssoService, "plugins")).get(methodKey);
	}

	/** A fresh name, so each test has its own user. */
	protected static String unique(String prefix) {
		return prefix + SEQ.incrementAndGet();
	}

	/** A fresh mainland mobile number. */
	protected static String uniqueMobile() {
		return "139" + String.format("%08d", SEQ.incrementAndGet());
	}

	/** The password as the pages send it: MD5 upper hex of the plain text. */
	protected static String pass(String plain) {
		return MD5Utils.MD5(plain);
	}

	protected JSONObject json(MockHttpServletRequestBuilder request) throws Exception {
		return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	/** Registers a user through reg.action with the password hashed as the page does. */
	protected JSONObject register(String userEname, String plain, String mobile, String email) throws Exception {
		return json(post("/passport/reg/reg.action").param("userEname", userEname).param("userCname", "Name " + userEname)
				.param("userPass", pass(plain)).param("mobile", mobile).param("email", email));
	}

	protected String register(String userEname, String plain) throws Exception {
		register(userEname, plain, uniqueMobile(), userEname + "@example.com");
		return userEname;
	}

	/** A login.action request as the login page sends it, with no client system. */
	protected MockHttpServletRequestBuilder loginRequest(String userEname, String plain) {
		String userPass = pass(plain);
		String formStr = MD5Utils.MD5(MD5Utils.MD5("" + "" + userEname + userPass) + "sysLogin");
		return post("/passport/login/login.action").param("userEname", userEname).param("userPass", userPass)
				.param("formStr", formStr).param("cset", "").param("_client", "");
	}

	/** Logs in and gives the token cookie. */
	protected Cookie login(String userEname, String plain) throws Exception {
		MvcResult result = mvc.perform(loginRequest(userEname, plain)).andReturn();
		return result.getResponse().getCookie("passport_tk");
	}

	/** The console user (setting uct_supper_user), registered once, logged in. */
	protected Cookie loginAdmin() throws Exception {
		register("admin", "admin-pw", "13700000000", "admin@example.com");
		return login("admin", "admin-pw");
	}
}
