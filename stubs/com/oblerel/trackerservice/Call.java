/*
 * Part of the stand-in tracker web service (see TrackerService): one request, with its body,
 * its session cookie and the member that cookie is logged in as.
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

class Call {

	final TrackerService service;
	final Store store;
	final HttpExchange exchange;
	final byte[] body;

	Call(TrackerService service, HttpExchange exchange) throws IOException {
		this.service = service;
		this.store = service.store;
		this.exchange = exchange;
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		body = out.toByteArray();
	}

	/** The JSON body; an empty one (reads send " ") gives an empty object. */
	JsonObject json() {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return new JsonObject();
		}
		JsonElement element = JsonParser.parseString(text);
		return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	/** A query parameter of the URL, or null. */
	String param(String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name)) {
					return kv.length > 1 ? kv[1] : "";
				}
			}
		}
		return null;
	}

	/** The "name=value" of the Cookie header (the app sends back the whole Set-Cookie it got). */
	String cookie() {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header == null || header.trim().isEmpty()) {
			return null;
		}
		return header.split(";")[0].trim();
	}

	/** The member this request's session is logged in as, or null. */
	JsonObject member() {
		Integer uid = store.sessions.get(cookie());
		return uid == null ? null : store.find("members", "uid", uid);
	}

	int uid() {
		return member().get("uid").getAsInt();
	}

	void setCookie(String cookie) {
		exchange.getResponseHeaders().set("Set-Cookie", cookie + "; Path=/");
	}
}
