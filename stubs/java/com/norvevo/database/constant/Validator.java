/* Stand-in for the maker's library class com.norvevo.database.constant.Validator: only the members the passport calls. */
package com.norvevo.database.constant;

/**
 * The same checks as the cache package's Validator.
 */
public class Validator {

	private Validator() {
	}

	public static boolean isNull(Object obj) {
		return com.norvevo.cache.util.Validator.isNull(obj);
	}

	public static boolean isNotNull(Object obj) {
		return com.norvevo.cache.util.Validator.isNotNull(obj);
	}

	public static boolean isEmpty(Object obj) {
		return com.norvevo.cache.util.Validator.isEmpty(obj);
	}

	public static String getDefaultStr(String str, String defaultStr) {
		return com.norvevo.cache.util.Validator.getDefaultStr(str, defaultStr);
	}
}
