package com.norvevo.passport.common;

import com.norvevo.tools.ConfigUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DES (ECB, PKCS5 padding) of texts, key from the des.secret.key setting (its first 8 bytes).
 * Encrypted text is upper-case hex.
 */
public class DesUtils {

	private static final Logger log = LoggerFactory.getLogger(DesUtils.class);

	private static final DesUtils instance = new DesUtils();

	private DesUtils() {
	}

	public static DesUtils getInstance() {
		return instance;
	}

	/**
	 * The text encrypted, as upper-case hex; null for null or when encryption fails.
	 */
	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			return DatatypeConverter.printHexBinary(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			log.error("DES encryption failed: {}", e.getMessage());
			return null;
		}
	}

	/**
	 * The text of hex (either case) made by encrypt; null for null or for text that does not
	 * decrypt.
	 */
	public String decrypt(String hex) {
		if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(DatatypeConverter.parseHexBinary(hex)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		byte[] key = Arrays.copyOf(ConfigUtil.getInstance().findValueByKey("des.secret.key").getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher;
	}
}
