// Stand-in for the account library's server (a sign-in service that can't be had here): a small
// HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson). Accounts live in memory; the rest
// of its data (members to start with, friendships, banners, ending banner, coupons, help-page URLs)
// is read from the JSON file it is started with. Each request is "POST /<NPRequestType name>" with
// a JSON object body; each reply is {"errorCode":..,"errorText":..,...} with the request's fields.
package npaserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NPAServer {

	/** Answers one request: body is the request's JSON object; the returned map is the reply. */
	interface Handler {
		Map<String, Object> handle(Map<String, Object> body);
	}

	/** A member of the service. */
	static class Member {
		long npsn;
		int memType;
		String subID;
		String name;
		String password;
		String npToken;
		String pushID;
		long nexonSN;
	}

	private final Gson gson = new Gson();
	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	final JsonObject data;
	final List<Member> members = new ArrayList<Member>();

	private NPAServer(int port, String dataFile) throws IOException {
		Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8);
		try {
			data = gson.fromJson(reader, JsonObject.class);
		} finally {
			reader.close();
		}
		registerAccountHandlers();
		registerScreenHandlers();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		http.start();
	}

	/** Starts the server on 127.0.0.1:port with the data of the given JSON file. */
	public static NPAServer start(int port, String dataFile) throws IOException {
		return new NPAServer(port, dataFile);
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		Map<String, Object> body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
				new TypeToken<Map<String, Object>>() {
				}.getType());
		Handler handler = handlers.get(name);
		Map<String, Object> reply;
		synchronized (this) {
			reply = handler == null ? error(404, "unknown request " + name) : handler.handle(body == null ? new HashMap<String, Object>() : body);
		}
		byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Map<String, Object> ok() {
		return error(0, "");
	}

	static Map<String, Object> error(int errorCode, String errorText) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("errorCode", errorCode);
		reply.put("errorText", errorText);
		return reply;
	}

	/** The member signed in with the body's "npToken", or null. */
	Member byToken(Map<String, Object> body) {
		Object token = body.get("npToken");
		for (Member member : members) {
			if (member.npToken != null && member.npToken.equals(token)) {
				return member;
			}
		}
		return null;
	}

	// Login, user info, friends, logout, unregister, service info, push (issue 6).
	private void registerAccountHandlers() {
	}

	// Banners, coupons, nexonSN (issue 7).
	private void registerScreenHandlers() {
	}
}
