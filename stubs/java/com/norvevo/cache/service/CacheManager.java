/* Stand-in for the maker's library interface com.norvevo.cache.service.CacheManager: only the members the passport calls. */
package com.norvevo.cache.service;

import java.util.List;

/**
 * One named cache space.
 */
public interface CacheManager {

	/** Chooses the cache space this manager works on. */
	void setCacheName(String cacheName);

	/** Puts the value under the key, with the space's own expiry. */
	void createCacheObject(String key, Object value);

	/** Puts the value under the key; it expires after the given seconds (0 or less: the space's own expiry). */
	void createCacheObject(String key, Object value, int seconds);

	/** The value under the key, or null. */
	Object getCacheObjectByKey(String key);

	/** A deep copy of the value under the key (the value itself when it cannot be copied), or null. */
	Object getCacheCloneByKey(String key);

	/** Removes the key; true when something was removed. */
	boolean removeCacheObject(String key);

	/** The keys now in the space, in a new mutable list. */
	List<String> getAllKeys();

	/** The values of the given keys that are present, in key order. */
	List<Object> getObjects(List<String> keys);

	/** Empties the space. */
	void removeAll();
}
