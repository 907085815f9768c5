/* Stand-in for the maker's library class com.norvevo.security.util.SecurityHttpServletResponse: only the members the passport calls. */
package com.norvevo.security.util;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response that goes with SecurityHttpServletRequest; it passes everything through.
 */
public class SecurityHttpServletResponse extends HttpServletResponseWrapper {

	public SecurityHttpServletResponse(HttpServletResponse response) {
		super(response);
	}
}
