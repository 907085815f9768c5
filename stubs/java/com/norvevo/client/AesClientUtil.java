/* Stand-in for the maker's library class com.norvevo.client.AesClientUtil: only the members the passport calls. */
package com.norvevo.client;

import com.norvevo.tools.ConfigUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES encryption. The key is the setting aes.secret.key: its UTF-8 bytes, cut or padded with
 * zero bytes to 16 bytes (AES-128).
 */
public class AesClientUtil {

	private static final Logger log = LoggerFactory.getLogger(AesClientUtil.class);

	private static final AesClientUtil instance = new AesClientUtil();

	private AesClientUtil() {
	}

	public static AesClientUtil getInstance() {
		return instance;
	}

	/**
	 * The text (UTF-8) encrypted with AES/ECB/PKCS5Padding, as lower-case hex; null when the text
	 * is null or encryption fails (e.g. no aes.secret.key setting).
	 */
	public String encryptEcbMode(String text) {
		if (text == null) {
			return null;
		}
		String secret = ConfigUtil.getInstance().findValueByKey("aes.secret.key");
		if (secret == null || secret.length() == 0) {
			log.error("setting aes.secret.key is missing");
			return null;
		}
		try {
			byte[] key = Arrays.copyOf(secret.getBytes(StandardCharsets.UTF_8), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return DatatypeConverter.printHexBinary(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))).toLowerCase(Locale.ROOT);
		} catch (Exception e) {
			log.error("AES encryption failed: {}", e.toString());
			return null;
		}
	}
}
