/* Stand-in for the maker's library class com.norvevo.cache.service.impl.redis.JedisUtil: only the members the passport calls. */
package com.norvevo.cache.service.impl.redis;

import redis.clients.jedis.JedisPool;

/**
 * Redis access over a pool the caller hands in.
 */
public class JedisUtil {

	private static final JedisUtil instance = new JedisUtil();

	private JedisPool jedisPool;

	private JedisUtil() {
	}

	public static JedisUtil getInstance() {
		return instance;
	}

	public void setJedisPool(JedisPool jedisPool) {
		this.jedisPool = jedisPool;
	}
}
