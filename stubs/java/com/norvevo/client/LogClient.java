/* Stand-in for the maker's library class com.norvevo.client.LogClient: only the members the passport calls. */
package com.norvevo.client;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the log centre. This stand-in writes each entry to the log (logger
 * com.norvevo.client.LogClient, level INFO).
 */
public class LogClient {

	private static final Logger log = LoggerFactory.getLogger(LogClient.class);

	private static final LogClient instance = new LogClient();

	private LogClient() {
	}

	public static LogClient getInstance() {
		return instance;
	}

	/** Records one log entry (e.g. logOperationType, logClassName, logIp, log_userEname). */
	public void execute(Map<String, Object> logMap) {
		log.info("log entry: {}", logMap);
	}
}
