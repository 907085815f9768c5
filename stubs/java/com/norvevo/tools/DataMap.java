/* Stand-in for the maker's library class com.norvevo.tools.DataMap: only the members the passport calls. */
package com.norvevo.tools;

import java.util.HashMap;

/**
 * One result row: the keys are the column labels in camelCase (user_ename and USER_ENAME give
 * userEname; a label without '_' is lower-cased, EMAIL gives email).
 */
public class DataMap<T> extends HashMap<String, T> {

	private static final long serialVersionUID = 1L;

	/** Puts the value under the camelCase form of the column label. */
	public T putColumn(String label, T value) {
		return put(toCamel(label), value);
	}

	/** user_ename (any case) gives userEname. */
	private static String toCamel(String label) {
		String lower = label.toLowerCase();
		StringBuilder sb = new StringBuilder(lower.length());
		boolean upper = false;
		for (int i = 0; i < lower.length(); i++) {
			char c = lower.charAt(i);
			if (c == '_') {
				upper = sb.length() > 0;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}
}
