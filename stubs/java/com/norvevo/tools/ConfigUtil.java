/* Stand-in for the maker's library class com.norvevo.tools.ConfigUtil: only the members the passport calls. */
package com.norvevo.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings: the class-path file unity_config.properties (read as UTF-8). A JVM system property
 * of the same name overrides the file's value.
 */
public class ConfigUtil {

	/** The one settings file. */
	public static final String CONFIG_FILE = "unity_config.properties";

	private static final Logger log = LoggerFactory.getLogger(ConfigUtil.class);

	private static final ConfigUtil instance = new ConfigUtil();

	private volatile Properties props = new Properties();
	private long lastModified = -1L;
	/** The settings file on disk, found once; null when it is not a plain file. */
	private final File file = configFile();

	private ConfigUtil() {
		load();
	}

	public static ConfigUtil getInstance() {
		return instance;
	}

	/** The value of the key, trimmed, or null when absent. */
	public String getValueByKey(String key) {
		if (key == null) {
			return null;
		}
		String value = System.getProperty(key);
		if (value == null) {
			value = props.getProperty(key);
		}
		return value == null ? null : value.trim();
	}

	/** The same as getValueByKey. */
	public String findValueByKey(String key) {
		return getValueByKey(key);
	}

	/**
	 * True when the settings file changed on disk since it was last read; it is then read again.
	 * name is the file name ("" or null means unity_config.properties, the only file kept here);
	 * another name answers false.
	 */
	public synchronized boolean checkFileUpdate(String name) {
		if (name != null && name.trim().length() > 0 && !CONFIG_FILE.equals(name.trim())) {
			return false;
		}
		if (file == null || file.lastModified() == lastModified) {
			return false;
		}
		load();
		return true;
	}

	private synchronized void load() {
		lastModified = file == null ? -1L : file.lastModified();
		Properties p = loadFile(CONFIG_FILE);
		props = p == null ? new Properties() : p;
	}

	/** The class-path properties file of that name, read as UTF-8; null when it is missing or unreadable. */
	public static Properties loadFile(String name) {
		URL url = resource(name);
		if (url == null) {
			log.warn("{} is not on the class path", name);
			return null;
		}
		Properties p = new Properties();
		try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			p.load(reader);
			return p;
		} catch (IOException e) {
			log.error("cannot read {}: {}", name, e.getMessage());
			return null;
		}
	}

	private static URL resource(String name) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader == null ? null : loader.getResource(name);
		if (url == null) {
			url = ConfigUtil.class.getClassLoader().getResource(name);
		}
		return url;
	}

	/** The settings file on disk, or null when it is not a plain file (e.g. inside a jar). */
	private File configFile() {
		URL url = resource(CONFIG_FILE);
		if (url == null || !"file".equals(url.getProtocol())) {
			return null;
		}
		try {
			return new File(url.toURI());
		} catch (Exception e) {
			return null;
		}
	}
}
