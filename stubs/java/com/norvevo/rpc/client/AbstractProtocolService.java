/* Stand-in for the maker's library class com.norvevo.rpc.client.AbstractProtocolService: only the members the passport calls. */
package com.norvevo.rpc.client;

import com.alibaba.fastjson.JSON;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.rpc.common.XMLMapParse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Verifier;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls a service of another system: the call goes out as an XML message (xml-body, Head with
 * Version/MethodCode/BeanId/ParamType, Body with one element per parameter), the answer text comes
 * back as XML of the same form (Head Result/Message, Body Entity) or as JSON of a ResultEntity.
 * The subclasses carry the message (HTTP, socket).
 */
public abstract class AbstractProtocolService {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	/** Host name (or address) of the other system. */
	protected String address;
	/** Port of the other system (socket). */
	protected String port;
	/** Address of the service (HTTP URL). */
	protected String url;

	/**
	 * Where the calls go.
	 *
	 * @param address host of the other system (may be written as a URL or host:port)
	 * @param port    port (socket calls)
	 * @param url     URL of the service (HTTP calls; the address when empty)
	 */
	public void setRegister(String address, String port, String url) {
		this.address = address;
		this.port = port;
		this.url = url;
	}

	/**
	 * Sends the call and reads the answer. A call that cannot be made answers result "false" with
	 * the reason as message and no entity; an answer that is neither form gives its text as entity.
	 *
	 * @param beanId     the service bean of the other system
	 * @param methodCode the method key to run there
	 * @param params     the parameters (values sent as text)
	 */
	@SuppressWarnings("rawtypes")
	public ResultEntity doService(String beanId, String methodCode, Map params) {
		String request = toRequestXml(beanId, methodCode, params);
		ResultEntity result = new ResultEntity();
		String answer;
		try {
			answer = send(request);
		} catch (IOException | IllegalArgumentException e) {
			log.warn("call {} of {} failed: {}", methodCode, describe(), e.toString());
			result.setResult("false");
			result.setMessage("call failed: " + e.getMessage());
			return result;
		}
		return toResult(answer);
	}

	/** Sends the request text and answers the reply text. */
	protected abstract String send(String request) throws IOException;

	/** Where the calls go, for the log. */
	protected abstract String describe();

	@SuppressWarnings("rawtypes")
	private static String toRequestXml(String beanId, String methodCode, Map params) {
		Element root = new Element("xml-body");
		Element head = new Element("Head");
		head.addContent(new Element("Version").setText("1.0"));
		head.addContent(new Element("MethodCode").setText(methodCode));
		head.addContent(new Element("BeanId").setText(beanId));
		head.addContent(new Element("ParamType").setText("xml"));
		Element body = new Element("Body");
		if (params != null) {
			for (Object o : params.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				String name = String.valueOf(e.getKey());
				if (Verifier.checkElementName(name) != null) {
					continue;
				}
				body.addContent(new Element(name).setText(e.getValue() == null ? "" : String.valueOf(e.getValue())));
			}
		}
		root.addContent(head);
		root.addContent(body);
		Format format = Format.getRawFormat();
		format.setEncoding("UTF-8");
		return new XMLOutputter(format).outputString(new Document(root));
	}

	private static ResultEntity toResult(String answer) {
		String text = answer == null ? "" : answer.trim();
		if (text.startsWith("{")) {
			try {
				return JSON.parseObject(text, ResultEntity.class);
			} catch (RuntimeException e) {
				// not JSON of an answer: handled below
			}
		}
		ResultEntity result = new ResultEntity();
		Map<String, Object> head = new HashMap<String, Object>();
		Map<String, Object> body = new HashMap<String, Object>();
		if (text.startsWith("<") && XMLMapParse.instance().xmlGetData(text, head, body)) {
			result.setResult(head.get("Result") == null ? null : String.valueOf(head.get("Result")));
			result.setMessage(head.get("Message") == null ? null : String.valueOf(head.get("Message")));
			result.setEntity(body.get("Entity"));
			return result;
		}
		result.setResult("true");
		result.setEntity(text);
		return result;
	}
}
