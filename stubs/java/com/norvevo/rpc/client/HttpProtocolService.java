/* Stand-in for the maker's library class com.norvevo.rpc.client.HttpProtocolService: only the members the passport calls. */
package com.norvevo.rpc.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Sends the call as the body of an HTTP POST (text/xml, UTF-8) to the service URL and reads the
 * answer body.
 */
public class HttpProtocolService extends AbstractProtocolService {

	@Override
	protected String send(String request) throws IOException {
		String target = target();
		if (target == null) {
			throw new IOException("no address to call");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(request.getBytes(StandardCharsets.UTF_8));
			}
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + target);
			}
			try (InputStream in = conn.getInputStream()) {
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected String describe() {
		return target();
	}

	/** The URL (or the address when there is none), with http:// added when it has no scheme. */
	private String target() {
		String destination = (url == null || url.trim().length() == 0) ? address : url;
		if (destination == null || destination.trim().length() == 0) {
			return null;
		}
		destination = destination.trim();
		return destination.contains("://") ? destination : "http://" + destination;
	}
}
