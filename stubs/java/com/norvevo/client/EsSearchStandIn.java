/* Stand-in for the Elasticsearch server that esLogin (LoginUserForEsPlugin) asks at the setting es.req.url: term searches answered from the class-path file es-kww-member.json. */
package com.norvevo.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A tiny search server on localhost: POST (or GET) /{index}/_search with a JSON body
 * {"query": ..., "from": n, "size": n} answers {"hits": {"total": n, "hits": [{"_source": doc}]}}
 * over the documents listed under that index name in es-kww-member.json. Queries: match_all, term
 * (field equals the value) and bool (all of must and filter; one of should when there is neither).
 * Run: main [port] (default 9200).
 */
public class EsSearchStandIn {

	public static final String DATA_FILE = "es-kww-member.json";

	private static final Logger log = LoggerFactory.getLogger(EsSearchStandIn.class);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
		start(port);
		log.info("search stand-in serving {} at http://localhost:{}", DATA_FILE, port);
	}

	/** Starts a server on localhost at that port (0: a free one); stop it with stop(0). */
	public static HttpServer start(int port) throws IOException {
		JSONObject data;
		try (InputStream in = EsSearchStandIn.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
			if (in == null) {
				throw new IOException(DATA_FILE + " is not on the class path");
			}
			data = JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> handle(exchange, data));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, JSONObject data) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).trim();
		JSONObject answer = new JSONObject();
		int status = 200;
		if (path.length == 3 && "_search".equals(path[2]) && data.get(path[1]) instanceof JSONArray) {
			JSONObject request = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
			answer = search(data.getJSONArray(path[1]), request, path[1]);
		} else {
			status = 404;
			answer.put("error", "no such index or action: " + exchange.getRequestURI().getPath());
			answer.put("status", status);
		}
		log.info("{} {} {} -> {}", exchange.getRequestMethod(), exchange.getRequestURI(), body, status);
		byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static JSONObject search(JSONArray docs, JSONObject request, String index) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < docs.size(); i++) {
			if (matches(docs.getJSONObject(i), request.getJSONObject("query"))) {
				found.add(docs.getJSONObject(i));
			}
		}
		int from = request.getIntValue("from");
		int size = request.containsKey("size") ? request.getIntValue("size") : 10;
		JSONArray hits = new JSONArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			JSONObject hit = new JSONObject();
			hit.put("_index", index);
			hit.put("_id", found.get(i).getString("memberId"));
			hit.put("_score", 1.0);
			hit.put("_source", found.get(i));
			hits.add(hit);
		}
		JSONObject result = new JSONObject();
		result.put("total", found.size());
		result.put("max_score", found.isEmpty() ? null : 1.0);
		result.put("hits", hits);
		JSONObject answer = new JSONObject();
		answer.put("took", 0);
		answer.put("timed_out", false);
		answer.put("hits", result);
		return answer;
	}

	private static boolean matches(JSONObject doc, JSONObject query) {
		if (query == null || query.containsKey("match_all")) {
			return true;
		}
		JSONObject term = query.getJSONObject("term");
		if (term != null) {
			for (String field : term.keySet()) {
				Object value = term.get(field);
				if (value instanceof JSONObject) {
					value = ((JSONObject) value).get("value");
				}
				if (value == null || !String.valueOf(value).equals(doc.getString(field))) {
					return false;
				}
			}
			return true;
		}
		JSONObject bool = query.getJSONObject("bool");
		if (bool == null) {
			return false;
		}
		for (String required : new String[] { "must", "filter" }) {
			for (JSONObject clause : clauses(bool.get(required))) {
				if (!matches(doc, clause)) {
					return false;
				}
			}
		}
		List<JSONObject> should = clauses(bool.get("should"));
		if (should.isEmpty() || bool.containsKey("must") || bool.containsKey("filter")) {
			return true;
		}
		for (JSONObject clause : should) {
			if (matches(doc, clause)) {
				return true;
			}
		}
		return false;
	}

	/** A clause or a list of clauses as a list. */
	private static List<JSONObject> clauses(Object value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (value instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) value).size(); i++) {
				list.add(((JSONArray) value).getJSONObject(i));
			}
		} else if (value instanceof JSONObject) {
			list.add((JSONObject) value);
		}
		return list;
	}
}
