/*
 * Hands out cache managers by name through one lazily created shared instance. Each name maps to a
 * single EhcacheManagerImpl, which is created on the first request and reused afterwards. A blank
 * name is replaced by the cache_default_name property, passed through getDefaultStr with
 * apachecache as the default.
 */
package com.norvevo.passport.service;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.service.impl.ehcache.EhcacheManagerImpl;
import com.norvevo.cache.util.Validator;

import java.util.HashMap;
import java.util.Map;

public class CacheHelper {

	private static CacheHelper instance;

	/**
	 * Static and keyed by cache name; entries are only ever added, and only inside the
	 * synchronized getEhcacheManager.
	 */
	private static Map<String, CacheManager> ehcaches = new HashMap<String, CacheManager>();

	private CacheHelper() {
	}

	public static synchronized CacheHelper getInstance() {
		if (null == instance) {
			instance = new CacheHelper();
		}
		return instance;
	}


	public CacheManager getCache(String cacheName) {
		if (Validator.isNull(cacheName)) {
			String defaultName = LoadCacheFactory.getInstance().getProperty("cache_default_name");
			cacheName = Validator.getDefaultStr(defaultName,"apachecache");
		}
		return getEhcacheManager(cacheName);
	}
	
	public Object getCacheInfo(String key,String cacheName) {
		if (Validator.isNull(cacheName)) {
			String defaultName = LoadCacheFactory.getInstance().getProperty("cache_default_name");
			cacheName = Validator.getDefaultStr(defaultName,"apachecache");
		}
		// Resolves the named manager the same way getCache does, then reads the entry stored under
		// key.
		return getEhcacheManager(cacheName).getCacheCloneByKey(key);
	}

	private synchronized CacheManager getEhcacheManager(String cacheName) {
		if (null == ehcaches.get(cacheName)) {
			CacheManager cacheManager=new EhcacheManagerImpl();	
			cacheManager.setCacheName(cacheName);
			ehcaches.put(cacheName, cacheManager);
		}
		return ehcaches.get(cacheName);
	}

}
