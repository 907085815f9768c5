/* Stand-in for the maker's library class com.norvevo.client.common.SmsUtil: only the members the passport calls. */
package com.norvevo.client.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the SMS gateway. This stand-in sends nothing: it records each message (the log, and
 * the last 100 in memory, see getSentMessages) and answers code "OK".
 */
public class SmsUtil {

	private static final Logger log = LoggerFactory.getLogger(SmsUtil.class);

	private static final int KEPT = 100;
	private static final List<Map<String, String>> SENT = new ArrayList<Map<String, String>>();

	private SmsUtil() {
	}

	/**
	 * Sends the code codeNo to mobile (params also carry the gateway settings
	 * sms_aliyun_signName, sms_aliyun_templateCode, keys...).
	 *
	 * @return code "OK", message "OK", requestId and bizId of the message
	 */
	public static Map<String, String> sendSms(Map<String, String> params) {
		String requestId = UUID.randomUUID().toString();
		Map<String, String> message = new HashMap<String, String>();
		message.put("mobile", params.get("mobile"));
		message.put("codeNo", params.get("codeNo"));
		message.put("signName", params.get("sms_aliyun_signName"));
		message.put("templateCode", params.get("sms_aliyun_templateCode"));
		message.put("requestId", requestId);
		synchronized (SENT) {
			SENT.add(message);
			if (SENT.size() > KEPT) {
				SENT.remove(0);
			}
		}
		log.info("SMS to {} (sign {}, template {}): code {}", message.get("mobile"), message.get("signName"),
				message.get("templateCode"), message.get("codeNo"));
		Map<String, String> result = new HashMap<String, String>();
		result.put("code", "OK");
		result.put("message", "OK");
		result.put("requestId", requestId);
		result.put("bizId", requestId.replace("-", ""));
		return result;
	}

	/** The messages recorded so far (the last 100, oldest first): mobile, codeNo, signName, templateCode, requestId. */
	public static List<Map<String, String>> getSentMessages() {
		synchronized (SENT) {
			return new ArrayList<Map<String, String>>(SENT);
		}
	}
}
