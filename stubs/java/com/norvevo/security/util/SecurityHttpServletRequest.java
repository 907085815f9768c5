/* Stand-in for the maker's library class com.norvevo.security.util.SecurityHttpServletRequest: only the members the passport calls. */
package com.norvevo.security.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.web.util.HtmlUtils;

/**
 * A request whose parameter values come HTML-escaped (&lt; &gt; &amp; &quot; &#39;).
 */
public class SecurityHttpServletRequest extends HttpServletRequestWrapper {

	public SecurityHttpServletRequest(HttpServletRequest request) {
		super(request);
	}

	@Override
	public String getParameter(String name) {
		return escape(super.getParameter(name));
	}

	@Override
	public String[] getParameterValues(String name) {
		return escape(super.getParameterValues(name));
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		Map<String, String[]> escaped = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, String[]> e : super.getParameterMap().entrySet()) {
			escaped.put(e.getKey(), escape(e.getValue()));
		}
		return Collections.unmodifiableMap(escaped);
	}

	private static String escape(String value) {
		return value == null ? null : HtmlUtils.htmlEscape(value, "UTF-8");
	}

	private static String[] escape(String[] values) {
		if (values == null) {
			return null;
		}
		String[] escaped = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			escaped[i] = escape(values[i]);
		}
		return escaped;
	}
}
