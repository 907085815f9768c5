package com.norvevo.passport.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns native2ascii text back into characters.
 */
public class Native2AsciiUtils {

	private static final Native2AsciiUtils instance = new Native2AsciiUtils();

	private static final Pattern ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	private Native2AsciiUtils() {
	}

	public static Native2AsciiUtils getInstance() {
		return instance;
	}

	/**
	 * Every escape of a backslash, "u" and four hex digits becomes its character; other text is
	 * left as it is. Null stays null.
	 */
	public String ascii2Native(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = ESCAPE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			char c = (char) Integer.parseInt(m.group(1), 16);
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
