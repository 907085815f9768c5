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
		int portNumber = port();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, portNumber), 10000);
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
		String addressText = address == null ? "" : address.trim();
		if (addressText.contains("://")) {
			String uriHost = URI.create(addressText).getHost();
			if (uriHost != null) {
				return uriHost;
			}
		}
		int colon = addressText.lastIndexOf(':');
		if (colon > 0 && addressText.indexOf(':') == colon) {
			addressText = addressText.substring(0, colon);
		}
		if (addressText.length() == 0) {
			throw new IOException("no host to call");
		}
		return addressText;
	}

	/** The port setting, else the port written in the address. */
	private int port() throws IOException {
		String portText = port == null ? "" : port.trim();
		if (portText.length() == 0 && address != null) {
			String addressText = address.trim();
			if (addressText.contains("://")) {
				int uriPort = URI.create(addressText).getPort();
				portText = uriPort > 0 ? String.valueOf(uriPort) : "";
			} else if (addressText.indexOf(':') > 0 && addressText.indexOf(':') == addressText.lastIndexOf(':')) {
				portText = addressText.substring(addressText.indexOf(':') + 1);
			}
		}
		try {
			return Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			throw new IOException("no port to call: '" + portText + "'");
		}
	}
}
