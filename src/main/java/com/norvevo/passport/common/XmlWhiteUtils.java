package com.norvevo.passport.common;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the white list of paths that need no login from sso-white.xml on the class path:
 *
 * <pre>
 * &lt;white-list&gt;
 *   &lt;system name="sso"&gt;
 *     &lt;whiteUrl&gt;&lt;url&gt;/exact/path&lt;/url&gt;...&lt;/whiteUrl&gt;
 *     &lt;whiteParadigm&gt;&lt;url&gt;/prefix/*&lt;/url&gt;...&lt;/whiteParadigm&gt;
 *   &lt;/system&gt;
 * &lt;/white-list&gt;
 * </pre>
 */
public class XmlWhiteUtils {

	private static final Logger log = LoggerFactory.getLogger(XmlWhiteUtils.class);

	private static final String FILE = "sso-white.xml";

	private static final XmlWhiteUtils instance = new XmlWhiteUtils();

	/** The lists of each system, read from the file once (it ships with the application). */
	private final Map<String, Map<String, ArrayList<String>>> systems = new ConcurrentHashMap<String, Map<String, ArrayList<String>>>();

	private XmlWhiteUtils() {
	}

	public static XmlWhiteUtils getInstance() {
		return instance;
	}

	/**
	 * Puts new lists under "whiteUrl" (exact servlet paths) and "whiteParadigm" (path prefixes, a
	 * trailing "*" allowed) into the map, read from the system element of that name. The lists
	 * are empty when the file or the system is missing.
	 */
	public void deWhiteXml(Map<String, ArrayList<String>> map, String systemName) {
		Map<String, ArrayList<String>> lists = systems.computeIfAbsent(String.valueOf(systemName), name -> read(systemName));
		map.put("whiteUrl", new ArrayList<String>(lists.get("whiteUrl")));
		map.put("whiteParadigm", new ArrayList<String>(lists.get("whiteParadigm")));
	}

	private Map<String, ArrayList<String>> read(String systemName) {
		ArrayList<String> whiteUrl = new ArrayList<String>();
		ArrayList<String> whiteParadigm = new ArrayList<String>();
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(FILE);
		if (in == null) {
			in = XmlWhiteUtils.class.getClassLoader().getResourceAsStream(FILE);
		}
		if (in != null) {
			try {
				Document doc = new SAXBuilder().build(in);
				for (Object o : doc.getRootElement().getChildren("system")) {
					Element system = (Element) o;
					if (systemName != null && systemName.equals(system.getAttributeValue("name"))) {
						addUrls(system.getChild("whiteUrl"), whiteUrl);
						addUrls(system.getChild("whiteParadigm"), whiteParadigm);
					}
				}
			} catch (Exception e) {
				log.error("reading {} failed: {}", FILE, e.getMessage());
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
		Map<String, ArrayList<String>> lists = new HashMap<String, ArrayList<String>>();
		lists.put("whiteUrl", whiteUrl);
		lists.put("whiteParadigm", whiteParadigm);
		return lists;
	}

	private void addUrls(Element parent, List<String> list) {
		if (parent == null) {
			return;
		}
		for (Object o : parent.getChildren("url")) {
			String url = ((Element) o).getTextTrim();
			if (url.length() > 0) {
				list.add(url);
			}
		}
	}
}
