/* Stand-in for the maker's library class com.norvevo.cache.service.impl.ehcache.EhcacheManagerImpl: only the members the passport calls. */
package com.norvevo.cache.service.impl.ehcache;

import com.norvevo.cache.service.CacheManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A cache space in the one shared Ehcache manager, which is built from ehcache.xml on the class
 * path. A space that ehcache.xml does not name is added with the default settings.
 */
public class EhcacheManagerImpl implements CacheManager {

	private static final Logger log = LoggerFactory.getLogger(EhcacheManagerImpl.class);

	private String cacheName;

	/** Ehcache's own shared manager: create() builds it once, from /ehcache.xml on the class path. */
	private static net.sf.ehcache.CacheManager getManager() {
		return net.sf.ehcache.CacheManager.create();
	}

	@Override
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
		getManager().addCacheIfAbsent(cacheName);
	}

	private Cache getCache() {
		Cache cache = getManager().getCache(cacheName);
		if (cache == null) {
			getManager().addCacheIfAbsent(cacheName);
			cache = getManager().getCache(cacheName);
		}
		return cache;
	}

	@Override
	public void createCacheObject(String key, Object value) {
		getCache().put(new Element(key, value));
	}

	@Override
	public void createCacheObject(String key, Object value, int seconds) {
		if (seconds <= 0) {
			createCacheObject(key, value);
			return;
		}
		Element element = new Element(key, value);
		element.setTimeToLive(seconds);
		element.setTimeToIdle(0);
		getCache().put(element);
	}

	@Override
	public Object getCacheObjectByKey(String key) {
		if (key == null) {
			return null;
		}
		Element element = getCache().get(key);
		return element == null ? null : element.getObjectValue();
	}

	@Override
	public Object getCacheCloneByKey(String key) {
		Object value = getCacheObjectByKey(key);
		if (!(value instanceof Serializable)) {
			return value;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
				@Override
				protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException {
					try {
						return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
					} catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			};
			Object copy = in.readObject();
			in.close();
			return copy;
		} catch (Exception e) {
			log.warn("cache [{}] key [{}] could not be copied: {}", cacheName, key, e.toString());
			return value;
		}
	}

	@Override
	public boolean removeCacheObject(String key) {
		if (key == null) {
			return false;
		}
		return getCache().remove(key);
	}

	@Override
	public List<String> getAllKeys() {
		List<String> keys = new ArrayList<String>();
		for (Object key : getCache().getKeysWithExpiryCheck()) {
			keys.add(String.valueOf(key));
		}
		return keys;
	}

	@Override
	public List<Object> getObjects(List<String> keys) {
		List<Object> values = new ArrayList<Object>();
		if (keys == null) {
			return values;
		}
		for (String key : keys) {
			Object value = getCacheObjectByKey(key);
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}

	@Override
	public void removeAll() {
		getCache().removeAll();
	}
}
