/* Stand-in for the maker's library class com.norvevo.cache.service.impl.redis.RedisCoreFactory: only the members the passport calls. */
package com.norvevo.cache.service.impl.redis;

import com.norvevo.cache.util.Validator;
import com.norvevo.tools.ConfigUtil;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Holds the one Jedis pool, made from the settings redis.host and redis.port.
 */
public class RedisCoreFactory {

	private static final RedisCoreFactory instance = new RedisCoreFactory();

	private JedisPool jedisPool;

	private RedisCoreFactory() {
	}

	public static RedisCoreFactory getInstance() {
		return instance;
	}

	public synchronized JedisPool getJedisPool() {
		if (jedisPool == null) {
			String host = Validator.getDefaultStr(ConfigUtil.getInstance().findValueByKey("redis.host"), "localhost");
			String port = Validator.getDefaultStr(ConfigUtil.getInstance().findValueByKey("redis.port"), "6379");
			jedisPool = new JedisPool(new JedisPoolConfig(), host.trim(), Integer.parseInt(port.trim()));
		}
		return jedisPool;
	}
}
