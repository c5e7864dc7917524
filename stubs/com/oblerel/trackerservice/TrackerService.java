/*
 * Stand-in for the GPS-tracker web service that the app talks to. It is not the real server: a
 * small HTTP server on the JDK's com.sun.net.httpserver that keeps its data in memory, starts from
 * a JSON seed file and answers the app's requests from that data (see Store and the *Api classes).
 *
 * Run alone: java -cp <classes and gson> com.oblerel.trackerservice.TrackerService <port> <seed.json>
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TrackerService {

	/** Answers one request; the result is JSON (a JsonElement), script text (a String) or JPEG bytes. */
	public interface Route {
		Object handle(Call call) throws Exception;
	}

	final Store store;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer server;

	public TrackerService(Reader seed) {
		store = new Store(seed);
		AccountApi.register(this);
		TrackerApi.register(this);
		LocationApi.register(this);
		GeofenceApi.register(this);
		HistoryApi.register(this);
		AvatarUploadApi.register(this);
		InviteeApi.register(this);
		NotificationApi.register(this);
		SmsInviteeApi.register(this);
		BeaconApi.register(this);
	}

	/** Registers a route under "METHOD /path?query", or "METHOD /path" to take any query. */
	void route(String key, Route route) {
		routes.put(key, route);
	}

	/** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String method = exchange.getRequestMethod();
		Route route = routes.get(method + " " + path + (query == null ? "" : "?" + query));
		if (route == null) {
			route = routes.get(method + " " + path);
		}
		Object reply;
		String contentType = "application/json; charset=UTF-8";
		try {
			synchronized (store) {
				if (route == null) {
					System.err.println("TrackerService: no route for " + method + " " + exchange.getRequestURI());
					reply = Store.code(Store.ERROR_GENERAL);
				} else {
					reply = route.handle(new Call(this, exchange));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Store.code(Store.ERROR_GENERAL);
		}
		byte[] bytes;
		if (reply instanceof byte[]) {
			bytes = (byte[]) reply;
			contentType = "image/jpeg";
		} else if (reply instanceof String) {
			bytes = ((String) reply).getBytes(StandardCharsets.UTF_8);
			contentType = "application/javascript";
		} else {
			bytes = Store.GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
		}
		// Every answer is HTTP 200, failures included, and none may be cached.
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static TrackerService fromFile(String seedPath) throws IOException {
		InputStream in = new FileInputStream(seedPath);
		try {
			return new TrackerService(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	public static void main(String[] args) throws IOException {
		TrackerService service = fromFile(args.length > 1 ? args[1] : "stubs/seed.json");
		int port = service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("TrackerService listening on http://127.0.0.1:" + port);
	}
}
