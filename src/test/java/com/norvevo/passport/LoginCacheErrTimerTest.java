/*
 * Tests LoginCacheErrTimer directly, without any HTTP request. Failed-login tokens are seeded into
 * PassPortConst with a chosen count and a login time so many minutes back, so each wait can be
 * tested without sleeping. Each token is keyed by an address and a user name, and every test uses
 * its own address and a unique name so that the tests never share a token. checkErrToken answers
 * true while a login must wait.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.passport.common.LoginCacheErrTimer;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.entity.LonErrToken;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.BlackRosterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The counting of failed logins per address and user. */
public class LoginCacheErrTimerTest extends WebTestBase {

	@Autowired
	private BlackRosterManager blackRosterManager;

	private String minutesAgo(int minutes) {
		// The time is written in the same "yyyy-MM-dd HH:mm:ss" text the token stores. The L keeps
		// the product long; int arithmetic would overflow above 35,791 minutes.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	private void setToken(String ip, String user, int count, int minutesAgo) {
		LonErrToken token = new LonErrToken();
		token.setLoginCount(String.valueOf(count));
		token.setLoginTime(minutesAgo(minutesAgo));
		PassPortConst.setLonErrToken(ip, user, token);
	}

	/**
	 * Records one failure with an empty ParamsVo and returns the count then stored for the pair.
	 */
	private String fail(String ip, UctUser user) throws Exception {
		LoginCacheErrTimer.getInstance().setErrToken(new ParamsVo(), ip, null, user);
		return PassPortConst.getLonErrToken(ip, user.getUserEname()).getLoginCount();
	}

	@Test
	public void countsWaitsAndBlackRostersAtTwelve() throws Exception {
		UctUser user = new UctUser();
		user.setUserEname(unique("err"));
		String ip = "10.1.1.1";
		// A fresh pair starts at 1, and each failure outside a wait adds one.
		assertEquals("1", fail(ip, user));
		assertEquals("2", fail(ip, user));

		// at 3, 6 and 9 the count holds until the wait has passed
		setToken(ip, user.getUserEname(), 3, 9);
		// A count of 3 set 9 minutes back stays at 3, while one set 10 minutes back moves to 4.
		// Counts of 6 at 29 minutes stay put, and 9 at 1440 minutes moves to 10.
		assertEquals("3", fail(ip, user));
		setToken(ip, user.getUserEname(), 3, 10);
		assertEquals("4", fail(ip, user));
		setToken(ip, user.getUserEname(), 6, 29);
		assertEquals("6", fail(ip, user));
		setToken(ip, user.getUserEname(), 9, 1440);
		assertEquals("10", fail(ip, user));

		setToken(ip, user.getUserEname(), 12, 0);
		// At 12 the count stays at 12 and the account is put on the black roster. The unique name
		// makes exactly one roster row match.
		assertEquals("12", fail(ip, user));
		BlackRoster filter = new BlackRoster();
		filter.setBrAccount(user.getUserEname());
		assertEquals(1, blackRosterManager.getList(vo(filter)).size());
	}

	@Test
	public void blocksInsideEachWaitOnly() throws Exception {
		String ip = "10.1.1.2";
		String user = unique("chk");
		assertFalse("no token lets in", LoginCacheErrTimer.getInstance().checkErrToken(ip, user));
		setToken(ip, user, 3, 9);
		// Waits tested: 3 blocks at 9 minutes and not at 10; 6 blocks at 29; 9 blocks at 1439 and
		// not at 1440; 10 still blocks after 5000 minutes.
		assertTrue(LoginCacheErrTimer.getInstance().checkErrToken(ip, user));
		setToken(ip, user, 3, 10);
		assertFalse(LoginCacheErrTimer.getInstance().checkErrToken(ip, user));
		setToken(ip, user, 6, 29);
		assertTrue(LoginCacheErrTimer.getInstance().checkErrToken(ip, user));
		setToken(ip, user, 9, 1439);
		assertTrue(LoginCacheErrTimer.getInstance().checkErrToken(ip, user));
		setToken(ip, user, 9, 1440);
		assertFalse(LoginCacheErrTimer.getInstance().checkErrToken(ip, user));
		setToken(ip, user, 10, 5000);
		assertTrue(LoginCacheErrTimer.getInstance().checkErrToken(ip, user));
	}

	@Test
	public void concurrentChecksKeepTheirDates() throws Exception {
		String ip = "10.1.1.3";
		String user = unique("par");
		setToken(ip, user, 3, 5);
		// Runs 4000 checks on 8 threads against the same token set 5 minutes back. Every one must
		// answer true, so any check that misreads the stored time under concurrent use fails the
		// test.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Boolean>> answers = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < 4000; i++) {
			answers.add(pool.submit(() -> LoginCacheErrTimer.getInstance().checkErrToken(ip, user)));
		}
		for (Future<Boolean> answer : answers) {
			assertTrue(answer.get());
		}
		pool.shutdown();
	}
}
