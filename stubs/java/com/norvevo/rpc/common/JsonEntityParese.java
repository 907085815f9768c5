/* Stand-in for the maker's library class com.norvevo.rpc.common.JsonEntityParese: only the members the passport calls. */
package com.norvevo.rpc.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.vo.ResultEntity;

import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Verifier;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes service answers as JSON (fastjson) or as XML in the message form that XMLMapParse reads:
 * <pre>
 * &lt;xml-body&gt;
 *   &lt;Head&gt;&lt;Result&gt;true&lt;/Result&gt;&lt;Message&gt;...&lt;/Message&gt;&lt;/Head&gt;
 *   &lt;Body&gt;&lt;Entity&gt;...&lt;/Entity&gt;&lt;/Body&gt;
 * &lt;/xml-body&gt;
 * </pre>
 * An entity that is an object or map gives one child element per property (a name that is not a
 * valid XML name gives &lt;item name="..."&gt;); a list gives repeated &lt;item&gt; elements; anything else
 * gives its text.
 */
public class JsonEntityParese {

	private static final JsonEntityParese instance = new JsonEntityParese();

	private JsonEntityParese() {
	}

	public static JsonEntityParese instance() {
		return instance;
	}

	/** The object as JSON text (bean properties by their getters; null properties left out). */
	public String beanToJson(Object obj) {
		return JSON.toJSONString(obj);
	}

	/** The answer as XML text (UTF-8 declaration, indented). */
	public String toXml(ResultEntity entity) {
		Element root = new Element("xml-body");
		Element head = new Element("Head");
		head.addContent(new Element("Result").setText(text(entity == null ? null : entity.getResult())));
		head.addContent(new Element("Message").setText(text(entity == null ? null : entity.getMessage())));
		Element body = new Element("Body");
		Element ent = new Element("Entity");
		fill(ent, entity == null ? null : JSON.toJSON(entity.getEntity()));
		body.addContent(ent);
		root.addContent(head);
		root.addContent(body);
		Format format = Format.getRawFormat();
		format.setEncoding("UTF-8");
		format.setIndent("    ");
		return new XMLOutputter(format).outputString(new Document(root));
	}

	private static void fill(Element el, Object value) {
		if (value instanceof JSONObject) {
			for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
				Element child;
				if (Verifier.checkElementName(e.getKey()) == null) {
					child = new Element(e.getKey());
				} else {
					child = new Element("item");
					child.setAttribute("name", text(e.getKey()));
				}
				fill(child, e.getValue());
				el.addContent(child);
			}
		} else if (value instanceof JSONArray) {
			for (Object item : (JSONArray) value) {
				Element child = new Element("item");
				fill(child, item);
				el.addContent(child);
			}
		} else {
			el.setText(text(value == null ? null : String.valueOf(value)));
		}
	}

	/** The text without characters XML cannot hold; null gives "". */
	private static String text(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Verifier.isXMLCharacter(c) || Character.isSurrogate(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
