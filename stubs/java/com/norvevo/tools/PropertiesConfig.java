/* Stand-in for the maker's library class com.norvevo.tools.PropertiesConfig: only the members the passport calls. */
package com.norvevo.tools;

/**
 * Application settings: the same settings file as ConfigUtil.
 */
public class PropertiesConfig {

	private PropertiesConfig() {
	}

	/** The value of the key, trimmed, or null when absent. */
	public static String getApplicatinConfig(String key) {
		return ConfigUtil.getInstance().findValueByKey(key);
	}
}
