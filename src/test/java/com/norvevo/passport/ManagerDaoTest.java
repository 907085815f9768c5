/*
 * Drives the user manager through its full life cycle against the database. Three users are saved
 * under one registration IP made unique for this run, so that filtering by that IP picks out
 * exactly this test's rows. One of them is then read back, partly edited, listed, counted, paged
 * and finally deleted. Every count asserted below depends on those three rows and on no other row
 * having the same IP.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.model.Page;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.service.impl.UctUserManagerImpl;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The managers' rows go through the stand-in JDBC DAO into H2. */
public class ManagerDaoTest extends WebTestBase {

	@Autowired
	private UctUserManagerImpl uctUserManager;

	/**
	 * Each user gets status 1 and the password pass("p"), so that a later read can show that a
	 * partial edit left both of these fields as they were.
	 */
	private UctUser user(String ename, String regIp) {
		UctUser user = new UctUser();
		user.setUserEname(ename);
		user.setUserCname("C" + ename);
		user.setUserPass(pass("p"));
		user.setRegIp(regIp);
		user.setUserStatus(1);
		return user;
	}

	@Test
	public void savesEditsFindsListsPagesCountsAndDeletes() {
		// The IP is the only value the three users share. The filters below key on it, and the
		// expected counts of 3 rest on it.
		String ip = unique("10.9.");
		String id = uctUserManager.saveInfo(vo(user(unique("dao"), ip)));
		String second = uctUserManager.saveInfo(vo(user(unique("dao"), ip)));
		uctUserManager.saveInfo(vo(user(unique("dao"), ip)));

		ParamsVo<UctUser> byId = new ParamsVo<UctUser>();
		byId.setInfoId(id);
		UctUser found = (UctUser) uctUserManager.getInfoById(byId);
		// The status of 1 that user() sets survives the save and the read by id.
		assertEquals(Integer.valueOf(1), found.getUserStatus());

		// edit changes only what is set, by the primary key
		UctUser change = new UctUser();
		change.setUserId(id);
		change.setEmail("dao@example.com");
		// Only the id and the email are set on the change. The password check two lines down shows
		// that fields left null are not written over.
		assertTrue(uctUserManager.editInfo(vo(change)));
		found = (UctUser) uctUserManager.getInfoById(byId);
		assertEquals("dao@example.com", found.getEmail());
		assertEquals(pass("p"), found.getUserPass());

		UctUser filter = new UctUser();
		filter.setRegIp(ip);
		// Filtering on the IP alone matches all three rows. Adding the edited email narrows the
		// match to the single edited row.
		assertEquals(3, uctUserManager.getList(vo(filter)).size());
		filter.setEmail("dao@example.com");
		assertEquals(1, uctUserManager.getList(vo(filter)).size());
		filter.setEmail(null);
		assertEquals(3, uctUserManager.countInfo(vo(filter)));

		// With pageSize 2 and pageIndex 2 over 3 matching rows, the first page holds 2 rows and
		// the second holds the 1 that is left, while the count still reports all 3.
		ParamsVo<UctUser> paged = vo(filter);
		paged.setParams("pageSize", "2");
		paged.setParams("pageIndex", "2");
		Page page = uctUserManager.getPageInfo(paged);
		assertEquals(3, page.getCount());
		assertEquals(1, page.getPageObjects().size());

		ParamsVo<UctUser> del = new ParamsVo<UctUser>();
		del.setInfoId(second);
		assertTrue(uctUserManager.deleteInfo(del));
		assertEquals(2, uctUserManager.countInfo(vo(filter)));
		// Deleting the same id a second time returns false, because the row is already gone.
		assertFalse(uctUserManager.deleteInfo(del));
		byId.setInfoId(second);
		assertNull(uctUserManager.getInfoById(byId));
	}
}
