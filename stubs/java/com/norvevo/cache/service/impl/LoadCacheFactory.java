/* Stand-in for the maker's library class com.norvevo.cache.service.impl.LoadCacheFactory: only the members the passport calls. */
package com.norvevo.cache.service.impl;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.ehcache.EhcacheManagerImpl;
import com.norvevo.cache.util.Validator;
import com.norvevo.tools.ConfigUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out the cache space of a name (the same one for the same name) and reads settings.
 * The default space (name "" or null, i.e. the cache_default_name setting) also holds the
 * Properties of sso-sign.properties from the class path, under the key "sso-sign.properties".
 */
public class LoadCacheFactory {

	private static final Logger log = LoggerFactory.getLogger(LoadCacheFactory.class);

	public static final String SIGN_FILE = "sso-sign.properties";

	private static final LoadCacheFactory instance = new LoadCacheFactory();

	private final Map<String, CacheManager> caches = new HashMap<String, CacheManager>();

	private LoadCacheFactory() {
	}

	public static LoadCacheFactory getInstance() {
		return instance;
	}

	/** The setting of that key (unity_config.properties), or null. */
	public String getProperty(String key) {
		return ConfigUtil.getInstance().findValueByKey(key);
	}

	public synchronized CacheManager getCacheManager(String cacheName) {
		boolean isDefault = Validator.isNull(cacheName);
		if (isDefault) {
			cacheName = Validator.getDefaultStr(getProperty("cache_default_name"), "apachecache");
		}
		CacheManager cacheManager = caches.get(cacheName);
		if (cacheManager == null) {
			cacheManager = new EhcacheManagerImpl();
			cacheManager.setCacheName(cacheName);
			caches.put(cacheName, cacheManager);
		}
		if (isDefault && cacheManager.getCacheObjectByKey(SIGN_FILE) == null) {
			Properties prop = loadSignFile();
			if (prop != null) {
				cacheManager.createCacheObject(SIGN_FILE, prop);
			}
		}
		return cacheManager;
	}

	private Properties loadSignFile() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = LoadCacheFactory.class.getClassLoader();
		}
		InputStream in = loader.getResourceAsStream(SIGN_FILE);
		if (in == null) {
			log.warn("{} is not on the class path", SIGN_FILE);
			return null;
		}
		try {
			Properties prop = new Properties();
			prop.load(in);
			return prop;
		} catch (Exception e) {
			log.error("cannot read " + SIGN_FILE, e);
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}
