/* Stand-in for the maker's library class com.norvevo.tools.StrUtil: only the members the passport calls. */
package com.norvevo.tools;

import com.norvevo.cache.util.Validator;

/**
 * Text checks, with the rules of com.norvevo.cache.util.Validator: text counts as null when it is
 * null, blank, or the word "null" (what String.valueOf gives for a missing value).
 */
public class StrUtil {

	private StrUtil() {
	}

	public static boolean isNull(String str) {
		return Validator.isNull(str);
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/** The text, or the default when the text is null, blank or "null". */
	public static String doNull(String str, String defaultStr) {
		return Validator.getDefaultStr(str, defaultStr);
	}

	/** True for null, null-like text, and empty collections, maps and arrays. */
	public static boolean isEmpty(Object obj) {
		return Validator.isEmpty(obj);
	}
}
