/* Stand-in for the maker's library class com.norvevo.tools.NumberUtils: only the members the passport calls. */
package com.norvevo.tools;

/**
 * Number parsing.
 */
public class NumberUtils {

	private NumberUtils() {
	}

	/** The text as an int, or the default when it is null or not a whole number. */
	public static int getInt(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
