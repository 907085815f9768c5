/* Stand-in for the maker's library class com.norvevo.tools.RequestTools: only the members the passport calls. */
package com.norvevo.tools;

import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers.
 */
public class RequestTools {

	private RequestTools() {
	}

	/** The client address: the first item of X-Forwarded-For, else the remote address. */
	public static String getIp(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (StrUtil.isNotNull(forwarded) && !"unknown".equalsIgnoreCase(forwarded.trim())) {
			String first = forwarded.split(",")[0].trim();
			if (StrUtil.isNotNull(first)) {
				return first;
			}
		}
		return request.getRemoteAddr();
	}
}
