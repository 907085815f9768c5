/*
 * Drives the console's admin actions through MockMvc with the console user's cookie, and reads the
 * JSON flag of each answer. Systems are added, found by name, edited and deleted. Black roster
 * entries are added, found, edited and deleted, and the test checks that the roster decides
 * whether a login goes through. Cache pages list failed-login entries and online tokens and remove
 * them, and each removal is checked against PassPortConst. Across these tests, "T" marks an action
 * that took effect, and "H" marks a delete whose target is already gone or is the caller's own
 * token.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.passport.common.PassPortConst;

import javax.servlet.http.Cookie;

import org.junit.Test;

/** Jobs 13 to 15: the console's systems, black roster and caches, as the console user. */
public class ConsoleTest extends WebTestBase {

	/**
	 * Reads the model attribute item2 of the system edit page, which carries the system's sync
	 * record. It passes the attribute through a JSON string so that a JSONObject comes back
	 * whatever the model object's class. When the system has no sync record, synId reads as null.
	 */
	private JSONObject synInfoOf(Cookie admin, String sysId) throws Exception {
		return JSONObject.parseObject(JSONObject.toJSONString(
				mvc.perform(get("/passport/ssosys/sys-save").param("sysId", sysId).cookie(admin)).andReturn()
						.getModelAndView().getModel().get("item2")));
	}

	@Test
	public void systemsAreAddedEditedListedAndDeleted() throws Exception {
		Cookie admin = loginAdmin();
		String ename = unique("sys");
		// Adds a system with sysOwtype 1 and a sync protocol and server address, so that a sync
		// record is stored with it.
		JSONObject added = json(post("/passport/ssosys/save.action").cookie(admin).param("isAdd", "true").param("sysEname", ename)
				.param("sysCname", "CRM").param("sysOwtype", "1").param("sysStatus", "1").param("synUseAgree", "http")
				.param("synSeraddr", "http://localhost:9999/sync"));
		assertEquals("T", added.getString("flag"));
		// A second add with the same sysEname is refused with the message about a system
		// identifier that already exists.
		assertEquals("当前系统标示已存在", json(post("/passport/ssosys/save.action").cookie(admin).param("isAdd", "true")
				.param("sysEname", ename).param("sysOwtype", "0")).getString("msg"));

		// The list is filtered by sysEname, and the unique name makes exactly one row match.
		JSONObject page = json(post("/passport/ssosys/list!data.action").cookie(admin).param("sysEname", ename).param("rows", "5"));
		assertEquals(1, page.getIntValue("total"));
		// The save answer carries no sysId, so the id is read from the list row.
		String sysId = page.getJSONArray("rows").getJSONObject(0).getString("sysId");
		JSONObject syn = synInfoOf(admin, sysId);
		// Shows that the sync address sent at add time was stored in the system's sync record.
		assertEquals("http://localhost:9999/sync", syn.getString("synSeraddr"));

		// saved again with sysOwtype 0, the system keeps no sync record
		assertEquals("T", json(post("/passport/ssosys/save.action").cookie(admin).param("sysId", sysId).param("sysEname", ename)
				.param("sysCname", "CRM 2").param("sysOwtype", "0").param("synId", syn.getString("synId"))).getString("flag"));
		assertNull(synInfoOf(admin, sysId).getString("synId"));

		// The first delete answers T; deleting the same sysId again answers H because the system
		// is already gone.
		assertEquals("T", json(post("/passport/ssosys/del.action").cookie(admin).param("sysId", sysId)).getString("flag"));
		assertEquals("H", json(post("/passport/ssosys/del.action").cookie(admin).param("sysId", sysId)).getString("flag"));
	}

	@Test
	public void blackRosterEntriesRefuseLoginUntilDeleted() throws Exception {
		Cookie admin = loginAdmin();
		String name = register(unique("blk"), "pw");
		assertEquals("T", json(post("/passport/black/save.action").cookie(admin).param("brAccount", name)
				.param("brIpaddress", "127.0.0.1").param("brRemark", "test")).getString("flag"));
		assertEquals("F", json(loginRequest(name, "pw")).getString("flag"));

		// Asks for up to 1000 rows so that the whole roster fits on one page. The loop then takes
		// the brId of the row with this account; if no row matches, brId stays null.
		JSONArray rows = json(post("/passport/black/list!data.action").cookie(admin).param("rows", "1000")).getJSONArray("rows");
		String brId = null;
		for (int i = 0; i < rows.size(); i++) {
			if (name.equals(rows.getJSONObject(i).getString("brAccount"))) {
				brId = rows.getJSONObject(i).getString("brId");
			}
		}
		// An edit sends isAdd false and the brId, and changes only the remark.
		assertEquals("T", json(post("/passport/black/save.action").cookie(admin).param("isAdd", "false").param("brId", brId)
				.param("brRemark", "edited")).getString("flag"));
		// The delete action takes the entry id in the sysId parameter. A second delete of the same
		// id answers H, and once the entry is gone the same login succeeds.
		assertEquals("T", json(post("/passport/black/del.action").cookie(admin).param("sysId", brId).param("userEname", name)).getString("flag"));
		assertEquals("H", json(post("/passport/black/del.action").cookie(admin).param("sysId", brId)).getString("flag"));
		assertEquals("T", json(loginRequest(name, "pw")).getString("flag"));
	}

	@Test
	public void cachesListAndKickUsersButNeverTheCaller() throws Exception {
		Cookie admin = loginAdmin();
		String wrong = register(unique("cerr"), "pw");
		// A login with a wrong password leaves a failed-login entry that the cache list shows.
		json(loginRequest(wrong, "bad"));
		JSONObject errors = json(get("/passport/cache/list!data.action").cookie(admin).param("rows", "1000"));
		assertTrue(errors.getJSONArray("rows").toJSONString().contains(wrong));
		assertEquals("T", json(get("/passport/cache/del.action").cookie(admin).param("id", "127.0.0.1" + wrong)).getString("flag"));
		assertNull(PassPortConst.getLonErrToken("127.0.0.1", wrong));

		Cookie other = login(register(unique("kick"), "pw"), "pw");
		JSONObject online = json(get("/passport/cache/list!userdata.action").cookie(admin).param("rows", "1000"));
		// The online list holds token ids, which are the values of the users' login cookies.
		assertTrue(online.getJSONArray("rows").toJSONString().contains(other.getValue()));
		// Removing the caller's own token answers H, while removing another user's token answers T
		// and drops it from PassPortConst.
		assertEquals("H", json(get("/passport/cache/del-user.action").cookie(admin).param("id", admin.getValue())).getString("flag"));
		assertEquals("T", json(get("/passport/cache/del-user.action").cookie(admin).param("id", other.getValue())).getString("flag"));
		assertNull(PassPortConst.getToken(other.getValue()));

		Cookie third = login(register(unique("kick"), "pw"), "pw");
		// Removing all users drops every other token but keeps the caller's, so the console user
		// stays logged in.
		assertEquals("T", json(get("/passport/cache/del-user-all.action").cookie(admin)).getString("flag"));
		assertNull(PassPortConst.getToken(third.getValue()));
		assertNotNull("the caller stays logged in", PassPortConst.getToken(admin.getValue()));
	}
}
