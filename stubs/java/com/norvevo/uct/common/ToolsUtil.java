/* Stand-in for the maker's library class com.norvevo.uct.common.ToolsUtil: only the members the passport calls. */
package com.norvevo.uct.common;

import com.norvevo.tools.StrUtil;

/**
 * Null and empty checks (the same rules as StrUtil: null, blank and "null" text count as null).
 */
public class ToolsUtil {

	private ToolsUtil() {
	}

	public static boolean isNull(String str) {
		return StrUtil.isNull(str);
	}

	/** True for null, null-like text, and empty collections, maps and arrays. */
	public static boolean isEmpty(Object obj) {
		return StrUtil.isEmpty(obj);
	}
}
