/* Stand-in for the maker's library class com.norvevo.cache.service.impl.redis.JedisSsoUtil: only the members the passport calls. */
package com.norvevo.cache.service.impl.redis;

import com.norvevo.tools.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

/**
 * The passport's objects in Redis: values are Java-serialized; every login token and login error
 * token key is also kept in a Redis list named by its space ("loginToken", "loginErrToken"), so
 * the keys of a space can be listed. Seconds 0 means no expiry. When Redis cannot be reached the
 * call is logged and answers like a miss (null, false, empty list).
 */
public class JedisSsoUtil {

	private static final Logger log = LoggerFactory.getLogger(JedisSsoUtil.class);

	public static final String LOGIN_TOKEN = "loginToken";

	public static final String LOGIN_ERR_TOKEN = "loginErrToken";

	public static final String USER_ENAME_FOR_TOKEN_ID = "userEnameForTokenId";

	private static final JedisSsoUtil instance = new JedisSsoUtil();

	private JedisSsoUtil() {
	}

	public static JedisSsoUtil getInstance() {
		return instance;
	}

	/** True when the setting redis.cache.open is true (or T / 1). */
	public boolean isRedisCache() {
		String open = ConfigUtil.getInstance().findValueByKey("redis.cache.open");
		if (open == null) {
			return false;
		}
		open = open.trim();
		return "true".equalsIgnoreCase(open) || "T".equalsIgnoreCase(open) || "1".equals(open);
	}

	private Jedis getJedis() {
		return RedisCoreFactory.getInstance().getJedisPool().getResource();
	}

	private static byte[] bytes(String key) {
		return key.getBytes(StandardCharsets.UTF_8);
	}

	public Object getCacheObjectByKey(String key) {
		if (key == null) {
			return null;
		}
		try (Jedis jedis = getJedis()) {
			return deserialize(jedis.get(bytes(key)));
		} catch (JedisException e) {
			log.warn("redis get [{}] failed: {}", key, e.toString());
			return null;
		}
	}

	/** Stores the object under "loginErrToken_"+id and lists that key in the space "loginErrToken". */
	public void setLoginErrToken(String id, int seconds, Object obj) {
		setInSpace(LOGIN_ERR_TOKEN, LOGIN_ERR_TOKEN + "_" + id, seconds, obj);
	}

	/** Stores the object under "loginToken_"+id and lists that key in the space "loginToken". */
	public void setLoginToken(String id, int seconds, Object obj) {
		setInSpace(LOGIN_TOKEN, LOGIN_TOKEN + "_" + id, seconds, obj);
	}

	/** The token id kept for the user name, or null. */
	public String getUserEnaemForTokenId(String userEname) {
		Object value = getCacheObjectByKey(USER_ENAME_FOR_TOKEN_ID + "_" + userEname);
		return value == null ? null : String.valueOf(value);
	}

	/** Keeps the token id under "userEnameForTokenId_"+userEname. */
	public void setUserEnaemForTokenId(String userEname, String tokenId, int seconds) {
		try (Jedis jedis = getJedis()) {
			set(jedis, USER_ENAME_FOR_TOKEN_ID + "_" + userEname, seconds, tokenId);
		} catch (JedisException e) {
			log.warn("redis set [{}] failed: {}", userEname, e.toString());
		}
	}

	/** Deletes the key; true when it existed. */
	public boolean removeCacheObject(String key) {
		if (key == null) {
			return false;
		}
		try (Jedis jedis = getJedis()) {
			return jedis.del(bytes(key)) > 0;
		} catch (JedisException e) {
			log.warn("redis del [{}] failed: {}", key, e.toString());
			return false;
		}
	}

	/** Takes the key out of the list of the space. */
	public void delListInfo(String space, String key) {
		if (space == null || key == null) {
			return;
		}
		try (Jedis jedis = getJedis()) {
			jedis.lrem(space, 0, key);
		} catch (JedisException e) {
			log.warn("redis lrem [{}] failed: {}", space, e.toString());
		}
	}

	/**
	 * The keys listed in the space from start to end (Redis LRANGE indexes); an end of 0 or less
	 * means to the end of the list, so (0, 0) gives all keys. A new mutable list.
	 */
	public List<String> getListForSpaceKey(String space, int start, int end) {
		try (Jedis jedis = getJedis()) {
			List<String> keys = jedis.lrange(space, start, end <= 0 ? -1 : end);
			return keys == null ? new ArrayList<String>() : new ArrayList<String>(keys);
		} catch (JedisException e) {
			log.warn("redis lrange [{}] failed: {}", space, e.toString());
			return new ArrayList<String>();
		}
	}

	private void setInSpace(String space, String key, int seconds, Object obj) {
		try (Jedis jedis = getJedis()) {
			set(jedis, key, seconds, obj);
			jedis.lrem(space, 0, key);
			jedis.rpush(space, key);
		} catch (JedisException e) {
			log.warn("redis set [{}] failed: {}", key, e.toString());
		}
	}

	private void set(Jedis jedis, String key, int seconds, Object obj) {
		byte[] value = serialize(obj);
		if (seconds > 0) {
			jedis.setex(bytes(key), seconds, value);
		} else {
			jedis.set(bytes(key), value);
		}
	}

	private static byte[] serialize(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot serialize " + obj, e);
		}
	}

	private static Object deserialize(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					try {
						return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
					} catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			};
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			log.warn("cannot read a cached object: {}", e.toString());
			return null;
		}
	}
}
