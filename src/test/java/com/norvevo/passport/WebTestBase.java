package com.norvevo.passport;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.api.ApiService;
import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.common.SsoServerFilter;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.manager.BlackRosterManager;
import com.norvevo.tools.MD5Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

	@Autowired
	private BlackRosterManager blackRosterManager;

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

	/** Runs the plug-in of the key with the vo, its method key and the name/value pairs set. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Object run(String key, Object... nameValues) throws Exception {
		return run(new ParamsVo(), key, nameValues);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Object run(ParamsVo vo, String key, Object... nameValues) throws Exception {
		vo.setMethodKey(key);
		for (int i = 0; i < nameValues.length; i += 2) {
			vo.setParams((String) nameValues[i], nameValues[i + 1]);
		}
		return ssoPlugin(key).execute(vo);
	}

	protected ResultEntity call(String key, Object... nameValues) throws Exception {
		return (ResultEntity) run(key, nameValues);
	}

	protected static <T> ParamsVo<T> vo(T obj) {
		ParamsVo<T> vo = new ParamsVo<T>();
		vo.setObj(obj);
		return vo;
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

	/** The formStr of the login pages: MD5 of the MD5 of the joined fields and "sysLogin". */
	protected static String formStr(String... parts) {
		return MD5Utils.MD5(MD5Utils.MD5(String.join("", parts)) + "sysLogin");
	}

	/** The SHA-1 signature of the items sorted, as the client systems make _client and ptlang. */
	protected static String clientSign(String... items) {
		List<String> lst = new ArrayList<String>(Arrays.asList(items));
		Collections.sort(lst);
		return PassportHelper.getInstance().SHA1(lst);
	}

	protected String text(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse().getContentAsString();
	}

	protected JSONObject json(MockHttpServletRequestBuilder request) throws Exception {
		return JSON.parseObject(text(request));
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
		String formStr = formStr("", "", userEname, userPass);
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

	/** The user "demo", whom the user centre's stand-in gives the system demo (demo=/demo), registered again harmlessly. */
	protected String registerDemo() throws Exception {
		register("demo", "demo-pw", uniqueMobile(), unique("demo") + "@example.com");
		return "demo";
	}

	/** Puts the account on the black roster, for the address 127.0.0.1. */
	protected void blackRoster(String account) {
		BlackRoster br = new BlackRoster();
		br.setBrAccount(account);
		br.setBrIpaddress("127.0.0.1");
		blackRosterManager.saveInfo(vo(br));
	}
}
