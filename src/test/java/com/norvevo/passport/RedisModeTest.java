/*
 * Runs the login flow with redis.cache.open set as a system property. Tokens and login-error
 * records are checked both by reading Redis keys directly and through the cache console. The
 * @Before pings the server before setting the property, and the @After clears the property and
 * closes the connection, so each test starts and ends in the default mode.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

/**
 * Redis mode (job 21, setting redis.cache.open=true): tokens and error tokens live in the
 * redis-server on localhost:6379, which .ci/run starts; the cache console and tokenByUser read them there.
 */
public class RedisModeTest extends WebTestBase {

	private Jedis jedis;

	@Before
	public void redisOn() {
		jedis = new Jedis("localhost", 6379);
		// The ping comes before the property is set. If no server answers, the test fails with a
		// hint and the property is never set.
		try {
			jedis.ping();
		} catch (JedisException e) {
			jedis.close();
			fail("no redis-server on localhost:6379 (start one: redis-server --daemonize yes)");
		}
		System.setProperty("redis.cache.open", "true");
	}

	@After
	public void redisOff() {
		// Clearing the property keeps later test classes in the same JVM from running in Redis
		// mode.
		System.clearProperty("redis.cache.open");
		jedis.close();
	}

	private String rows(String list, Cookie admin) throws Exception {
		// rows=100000 asks for one page large enough that the entry being checked is not paged
		// out.
		return json(get("/passport/cache/" + list).cookie(admin).param("rows", "100000")).getJSONArray("rows").toJSONString();
	}

	@Test
	public void tokensLiveInRedisAndTheConsoleSeesThem() throws Exception {
		Cookie admin = loginAdmin();
		String user = register(unique("redis"), "pw");
		// A wrong password leaves an error record keyed loginErrToken_ followed by the client IP
		// and the user name.
		assertEquals("F", json(loginRequest(user, "wrong")).getString("flag"));
		assertTrue(jedis.exists("loginErrToken_127.0.0.1" + user));
		assertTrue(rows("list!data.action", admin).contains("\"127.0.0.1" + user + "\""));

		String tokenId = login(user, "pw").getValue();
		assertTrue(jedis.exists("loginToken_" + tokenId));
		// A successful login removes that error record.
		assertFalse(jedis.exists("loginErrToken_127.0.0.1" + user));
		assertTrue(rows("list!userdata.action", admin).contains(tokenId));

		// del-user removes the Redis key and, with it, the console row.
		assertEquals("T", json(post("/passport/cache/del-user.action").cookie(admin).param("id", tokenId)).getString("flag"));
		assertFalse(jedis.exists("loginToken_" + tokenId));
		assertFalse(rows("list!userdata.action", admin).contains(tokenId));
	}

	private JSONObject tokenByUser(String userEname) throws Exception {
		String body = "{\"head\":{\"MethodCode\":\"tokenByUser\",\"ParamType\":\"json\"},\"body\":{\"userEname\":\"" + userEname + "\"}}";
		// The signature covers the exact body string, so any change to the body must be made
		// before sign is computed from it.
		String sign = ServiceApiTest.sign(body);
		return json(post("/passport/service/doService").header("sign", sign).header("app_id", "demoApp").content(body));
	}

	@Test
	public void tokenByUserGivesTheLoggedInUsersTokenOnce() throws Exception {
		String user = register(unique("tbu"), "pw");
		String tokenId = login(user, "pw").getValue();
		assertEquals(tokenId, tokenByUser(user).getString("entity"));
		// The first call returns the token and the second answers that the user is not logged in,
		// so the token is handed out once only.
		assertEquals("尚未登录，请先登录", tokenByUser(user).getString("message"));
	}
}
