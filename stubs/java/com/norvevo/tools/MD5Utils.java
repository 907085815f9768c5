/* Stand-in for the maker's library class com.norvevo.tools.MD5Utils: only the members the passport calls. */
package com.norvevo.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.DatatypeConverter;

/**
 * MD5 digests.
 */
public class MD5Utils {

	private MD5Utils() {
	}

	/** The MD5 of the text's UTF-8 bytes as UPPER-case hex (32 characters); null gives null. */
	public static String MD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			return DatatypeConverter.printHexBinary(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}
}
