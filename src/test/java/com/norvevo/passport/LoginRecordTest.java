/*
 * Runs LoginAopRunable in the test thread and checks where the login record goes, depending on the
 * crLginFileFlag system property. With the default the record is written to today's file at once.
 * With O it waits in the loginLogCache cache until LoginAopTimer flushes it. It also checks the
 * messages the error pages put in their model.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.norvevo.passport.aop.LoginAopRunable;
import com.norvevo.passport.aop.LoginAopTimer;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.service.CacheHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Job 19: login records, and job 22: the error pages' model. */
public class LoginRecordTest extends WebTestBase {

	private String dayFile() throws Exception {
		// The day file is target/passport-log/passport_ followed by the date as yyyyMMdd and
		// .papt. A missing file reads as an empty string, so the contains checks simply fail.
		File file = new File("target/passport-log/passport_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".papt");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * Each record gets a unique user name and the given token id, so it can be found in the shared
	 * day file.
	 */
	private LoginInfo info(String tokenId) {
		LoginInfo info = new LoginInfo();
		info.setUserEname(unique("rec"));
		info.setTokenId(tokenId);
		info.setSessionId("s1");
		info.setSysEname("passport");
		return info;
	}

	@Test
	public void flagTWritesTheDayFileAndFlagOWaitsForTheSchedule() throws Exception {
		String now = unique("tokT");
		new LoginAopRunable(info(now), "login").run();
		// A written record holds the session id, then the token id, joined by "|".
		assertTrue(dayFile().contains("s1|" + now + "|"));

		String later = unique("tokO");
		// The property is set only around this run and cleared in finally, so that other tests see
		// the default flag.
		System.setProperty("crLginFileFlag", "O");
		try {
			new LoginAopRunable(info(later), "login").run();
		} finally {
			System.clearProperty("crLginFileFlag");
		}
		assertFalse(dayFile().contains(later));
		// The cached record is keyed by its token id.
		assertTrue(CacheHelper.getInstance().getCache("loginLogCache").getAllKeys().contains(later));
		// Flushing writes every cached record to the day file and empties the cache, so zero keys
		// remain afterwards.
		new LoginAopTimer().useAllCacheBackFile();
		assertTrue(dayFile().contains("s1|" + later + "|"));
		assertEquals(0, CacheHelper.getInstance().getCache("loginLogCache").getAllKeys().size());
	}

	@Test
	public void errorPagesCarryTheirMessages() throws Exception {
		mvc.perform(get("/error")).andExpect(model().attribute("errors", "对不起,您没有访问权限"));
		// A known Errorcode maps to its own message, and any other code maps to a general one.
		mvc.perform(get("/errorPage").param("Errorcode", "errorCode-00000001"))
				.andExpect(model().attribute("Errorcode", "登录已失效，请重新登录"));
		mvc.perform(get("/errorPage").param("Errorcode", "other")).andExpect(model().attribute("Errorcode", "访问出错，请稍后再试"));
	}
}
