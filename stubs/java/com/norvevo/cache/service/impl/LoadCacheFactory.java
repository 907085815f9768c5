/* Stand-in for the maker's library class com.norvevo.cache.service.impl.LoadCacheFactory: only the members the passport calls. */
package com.norvevo.cache.service.impl;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.ehcache.EhcacheManagerImpl;
import com.norvevo.cache.util.Validator;
import com.norvevo.tools.ConfigUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Hands out the cache space of a name (the same one for the same name) and reads settings.
 * The default space (name "" or null, i.e. the cache_default_name setting) also holds the
 * Properties of sso-sign.properties from the class path, under the key "sso-sign.properties".
 * The space "tsk_app_config" (the platform's app config) is filled, when it is first handed out,
 * from the class-path file tsk-app-config.properties: lines <code>type.item=value</code> give,
 * under the key "app_config", a Map type &rarr; Map item &rarr; Map {"appValue": value}.
 */
public class LoadCacheFactory {

	public static final String SIGN_FILE = "sso-sign.properties";

	public static final String APP_CONFIG_CACHE = "tsk_app_config";

	public static final String APP_CONFIG_FILE = "tsk-app-config.properties";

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
			if (APP_CONFIG_CACHE.equals(cacheName)) {
				Properties prop = ConfigUtil.loadFile(APP_CONFIG_FILE);
				if (prop != null) {
					cacheManager.createCacheObject("app_config", toAppConfig(prop));
				}
			}
		}
		if (isDefault && cacheManager.getCacheObjectByKey(SIGN_FILE) == null) {
			Properties prop = ConfigUtil.loadFile(SIGN_FILE);
			if (prop != null) {
				cacheManager.createCacheObject(SIGN_FILE, prop);
			}
		}
		return cacheManager;
	}

	/** type.item=value lines as Map type -> Map item -> Map {"appValue": value}. */
	private static HashMap<String, Object> toAppConfig(Properties prop) {
		HashMap<String, Object> config = new HashMap<String, Object>();
		for (String name : prop.stringPropertyNames()) {
			int dot = name.indexOf('.');
			if (dot > 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> items = (Map<String, Object>) config.get(name.substring(0, dot));
				if (items == null) {
					items = new HashMap<String, Object>();
					config.put(name.substring(0, dot), items);
				}
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("appValue", prop.getProperty(name).trim());
				items.put(name.substring(dot + 1), item);
			}
		}
		return config;
	}
}
