/* Stand-in for the maker's library class com.norvevo.tools.StrUtil: only the members the passport calls. */
package com.norvevo.tools;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Text checks. Text counts as null when it is null, blank, or the word "null" (what
 * String.valueOf gives for a missing value; the callers rely on that).
 */
public class StrUtil {

	private StrUtil() {
	}

	public static boolean isNull(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		return s.length() == 0 || "null".equals(s);
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/** The text, or the default when the text is null, blank or "null". */
	public static String doNull(String str, String defaultStr) {
		return isNull(str) ? defaultStr : str;
	}

	/** True for null, null-like text, and empty collections, maps and arrays. */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return isNull(obj.toString());
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}
}
