/* Stand-in for the maker's library class com.norvevo.tools.UUIDUtil: only the members the passport calls. */
package com.norvevo.tools;

import java.security.SecureRandom;

/**
 * Random text.
 */
public class UUIDUtil {

	private static final String DIGITS = "0123456789";
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom RANDOM = new SecureRandom();

	private UUIDUtil() {
	}

	/**
	 * Random text of the given length.
	 *
	 * @param type    "1" digits, "2" letters, anything else letters and digits
	 * @param length  number of characters
	 * @param exclude a character that must not occur in the text (0 for none)
	 */
	public static String getRandomStr(String type, int length, int exclude) {
		String chars;
		if ("1".equals(type)) {
			chars = DIGITS;
		} else if ("2".equals(type)) {
			chars = LETTERS;
		} else {
			chars = DIGITS + LETTERS;
		}
		if (exclude > 0) {
			chars = chars.replace(String.valueOf((char) exclude), "");
		}
		StringBuilder sb = new StringBuilder(Math.max(length, 0));
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
