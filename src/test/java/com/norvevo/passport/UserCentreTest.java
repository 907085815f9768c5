/*
 * Drives login.action with a reqSysCode, and the tsk-index page, through MockMvc. loginFor adds
 * reqSysCode to a page-style login and reads the JSON answer. systems requests tsk-index with the
 * token cookie and returns each sysEname from the model's acts array. The demo user may log into
 * demo but not passport, a fresh user into neither, and tsk-index lists demo for demo and both
 * systems for the admin.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;

/**
 * The user centre's rights (stubs/resources/uct-user-acts.properties: demo=/demo) gate a login with
 * reqSysCode, and pick the platform's systems (uct_sys of the "plateform" database) on tsk-index (job 5).
 */
public class UserCentreTest extends WebTestBase {

	private static final String DEMO = "demo";

	private JSONObject loginFor(String userEname, String plain, String reqSysCode) throws Exception {
		return json(loginRequest(userEname, plain).param("reqSysCode", reqSysCode));
	}

	private List<String> systems(Cookie token) throws Exception {
		Map<String, Object> model = mvc.perform(get("/passport/login/tsk-index").cookie(token)).andReturn().getModelAndView().getModel();
		// The model's acts value is JSON text whose own acts array holds one object per system.
		JSONArray acts = JSON.parseObject((String) model.get("acts")).getJSONArray("acts");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < acts.size(); i++) {
			names.add(acts.getJSONObject(i).getString("sysEname"));
		}
		// The page's total must equal the number of listed systems.
		assertEquals(names.size(), model.get("total"));
		return names;
	}

	@Test
	public void loginToASystemNeedsTheRightToIt() throws Exception {
		assertEquals("T", loginFor(registerDemo(), "demo-pw", "demo").getString("flag"));
		assertEquals("您没有系统登录权限", loginFor(DEMO, "demo-pw", "passport").getString("msg"));
		String stranger = register(unique("nouct"), "pw");
		assertEquals("您没有系统登录权限", loginFor(stranger, "pw", "demo").getString("msg"));
	}

	@Test
	public void tskIndexListsThePlatformSystemsOfTheUser() throws Exception {
		assertEquals(Arrays.asList("demo"), systems(login(registerDemo(), "demo-pw")));
		List<String> all = systems(loginAdmin());
		// Sorted so the comparison does not depend on the order the page lists systems in.
		all.sort(null);
		assertEquals(Arrays.asList("demo", "passport"), all);
	}
}
