/* Stand-in for the maker's library class com.norvevo.client.HttpClientUtils: only the members the passport calls. */
package com.norvevo.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP calls (java.net.HttpURLConnection).
 */
public class HttpClientUtils {

	private static final Logger log = LoggerFactory.getLogger(HttpClientUtils.class);

	private static final HttpClientUtils instance = new HttpClientUtils();

	private HttpClientUtils() {
	}

	public static HttpClientUtils getInstance() {
		return instance;
	}

	/**
	 * Calls a search server (e.g. Elasticsearch) and answers the response body.
	 *
	 * @param url     the address
	 * @param method  "post", "get", "put"... (any case)
	 * @param headers extra request headers, or null
	 * @param body    the request body (sent as UTF-8), or null for none
	 * @param type    "json" (application/json), "xml" (text/xml), else form data
	 * @return the response body, or null when the call fails or the answer status is 300 or more
	 */
	public String sendHttpEs(String url, String method, Map<String, String> headers, String body, String type) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method == null ? "GET" : method.toUpperCase());
			String contentType;
			if ("json".equalsIgnoreCase(type)) {
				contentType = "application/json; charset=UTF-8";
			} else if ("xml".equalsIgnoreCase(type)) {
				contentType = "text/xml; charset=UTF-8";
			} else {
				contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			}
			conn.setRequestProperty("Content-Type", contentType);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				log.warn("{} {} answered HTTP {}", method, url, status);
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			}
		} catch (IOException | IllegalArgumentException e) {
			log.warn("{} {} failed: {}", method, url, e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
