/* Stand-in for the maker's library class com.norvevo.rpc.client.SocketProtocolService: only the members the passport calls. */
package com.norvevo.rpc.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Sends the call over a TCP connection to host:port: writes the message (UTF-8), closes the
 * sending side, and reads the answer until the other side closes.
 */
public class SocketProtocolService extends AbstractProtocolService {

	@Override
	protected String send(String request) throws IOException {
		String host = host();
		int p = port();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, p), 10000);
			socket.setSoTimeout(30000);
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes(StandardCharsets.UTF_8));
			out.flush();
			socket.shutdownOutput();
			InputStream in = socket.getInputStream();
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	@Override
	protected String describe() {
		return address + ":" + port;
	}

	/** The host of the address (a URL or host:port gives its host part). */
	private String host() throws IOException {
		String a = address == null ? "" : address.trim();
		if (a.contains("://")) {
			String h = URI.create(a).getHost();
			if (h != null) {
				return h;
			}
		}
		int colon = a.lastIndexOf(':');
		if (colon > 0 && a.indexOf(':') == colon) {
			a = a.substring(0, colon);
		}
		if (a.length() == 0) {
			throw new IOException("no host to call");
		}
		return a;
	}

	/** The port setting, else the port written in the address. */
	private int port() throws IOException {
		String p = port == null ? "" : port.trim();
		if (p.length() == 0 && address != null) {
			String a = address.trim();
			if (a.contains("://")) {
				int up = URI.create(a).getPort();
				p = up > 0 ? String.valueOf(up) : "";
			} else if (a.indexOf(':') > 0 && a.indexOf(':') == a.lastIndexOf(':')) {
				p = a.substring(a.indexOf(':') + 1);
			}
		}
		try {
			return Integer.parseInt(p);
		} catch (NumberFormatException e) {
			throw new IOException("no port to call: '" + p + "'");
		}
	}
}
