/* Stand-in for the maker's library class com.norvevo.rpc.common.XMLMapParse: only the members the passport calls. */
package com.norvevo.rpc.common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the XML message form of the service calls:
 * <pre>
 * &lt;xml-body&gt;
 *   &lt;Head&gt;&lt;Version&gt;1.0&lt;/Version&gt;&lt;MethodCode&gt;...&lt;/MethodCode&gt;&lt;BeanId&gt;...&lt;/BeanId&gt;&lt;ParamType&gt;xml&lt;/ParamType&gt;&lt;/Head&gt;
 *   &lt;Body&gt;&lt;userEname&gt;...&lt;/userEname&gt;...&lt;/Body&gt;
 * &lt;/xml-body&gt;
 * </pre>
 */
public class XMLMapParse {

	private static final Logger log = LoggerFactory.getLogger(XMLMapParse.class);

	private static final XMLMapParse instance = new XMLMapParse();

	private XMLMapParse() {
	}

	public static XMLMapParse instance() {
		return instance;
	}

	/**
	 * Puts the children of Head into head and the children of Body into body, by element name.
	 * An element without child elements gives its trimmed text; one with child elements gives a
	 * Map of them (read the same way); a name that occurs more than once gives a List.
	 *
	 * @return true when the text was XML of that form; false (maps unchanged) otherwise
	 */
	public boolean xmlGetData(String xml, Map<String, Object> head, Map<String, Object> body) {
		if (xml == null || xml.trim().length() == 0) {
			return false;
		}
		Element root;
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = builder.build(new StringReader(xml.trim()));
			root = doc.getRootElement();
		} catch (Exception e) {
			log.warn("not an XML message: {}", e.getMessage());
			return false;
		}
		Element headEl = root.getChild("Head");
		Element bodyEl = root.getChild("Body");
		if (headEl == null && bodyEl == null) {
			log.warn("XML message without Head and Body: <{}>", root.getName());
			return false;
		}
		if (headEl != null && head != null) {
			head.putAll(children(headEl));
		}
		if (bodyEl != null && body != null) {
			body.putAll(children(bodyEl));
		}
		return true;
	}

	private static Map<String, Object> children(Element parent) {
		Map<String, List<Object>> grouped = new LinkedHashMap<String, List<Object>>();
		for (Object o : parent.getChildren()) {
			Element child = (Element) o;
			Object value = child.getChildren().isEmpty() ? child.getTextTrim() : children(child);
			List<Object> values = grouped.get(child.getName());
			if (values == null) {
				values = new ArrayList<Object>();
				grouped.put(child.getName(), values);
			}
			values.add(value);
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, List<Object>> e : grouped.entrySet()) {
			map.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : e.getValue());
		}
		return map;
	}
}
