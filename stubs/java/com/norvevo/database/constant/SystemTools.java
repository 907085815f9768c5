/* Stand-in for the maker's library class com.norvevo.database.constant.SystemTools: only the members the passport calls. */
package com.norvevo.database.constant;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.tools.ConfigUtil;

/**
 * Settings and cache spaces for the data layer.
 */
public class SystemTools {

	private static final SystemTools instance = new SystemTools();

	private SystemTools() {
	}

	public static SystemTools getInstance() {
		return instance;
	}

	/** The setting of that key (unity_config.properties), or null. */
	public String getValue(String key) {
		return ConfigUtil.getInstance().findValueByKey(key);
	}

	/** The cache space of that name: the same one LoadCacheFactory hands out. */
	public CacheManager getCache(String cacheName) {
		return LoadCacheFactory.getInstance().getCacheManager(cacheName);
	}
}
