/* Stand-in for the maker's library class com.norvevo.cache.util.Validator: only the members the passport calls. */
package com.norvevo.cache.util;

import java.io.File;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * Null and empty checks. Text counts as null when it is null, blank, or the word "null" (what
 * String.valueOf gives for a missing value).
 */
public class Validator {

	private Validator() {
	}

	/** True for null, and for text that is blank or "null". */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			String str = obj.toString().trim();
			return str.length() == 0 || "null".equals(str);
		}
		return false;
	}

	public static boolean isNotNull(Object obj) {
		return !isNull(obj);
	}

	/** True for null, null-like text, and empty collections, maps and arrays. */
	public static boolean isEmpty(Object obj) {
		if (isNull(obj)) {
			return true;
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

	/** The text, or the default when the text is null-like. */
	public static String getDefaultStr(String str, String defaultStr) {
		return isNull(str) ? defaultStr : str;
	}

	/** A new unique id: a random UUID without dashes. */
	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The classes folder (where the compiled classes live), with a trailing separator. */
	public static String getClassLoaderPath() {
		try {
			URL url = Validator.class.getProtectionDomain().getCodeSource().getLocation();
			File file = new File(url.toURI());
			if (file.isDirectory()) {
				return file.getAbsolutePath() + File.separator;
			}
		} catch (Exception e) {
			// fall back to the class loader root below
		}
		try {
			URL url = Thread.currentThread().getContextClassLoader().getResource("");
			if (url != null) {
				return new File(url.toURI()).getAbsolutePath() + File.separator;
			}
		} catch (Exception e) {
			// no usable class path folder
		}
		return new File("").getAbsolutePath() + File.separator;
	}
}
