// Stand-in for the account library's server (a sign-in service that can't be had here): a small
// HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson). Accounts live in memory; the rest
// of its data (members to start with, friendships, banners, ending banner, coupons, help-page URLs)
// is read from the JSON file it is started with. Each request is "POST /<NPRequestType name>" with
// a JSON object body; each reply is {"errorCode":..,"errorText":..,...} with the request's fields.
package npaserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
	// "memType:subID" pairs of friends, and what sign-in hands out.
	final List<String[]> friendships = new ArrayList<String[]>();
	private final SecureRandom random = new SecureRandom();
	private long nextNPSN = 100001;
	// which member used each coupon code (a code is good once).
	private final Map<String, Long> couponUsers = new HashMap<String, Long>();
	static final int ERROR_NOT_SIGNED_IN = 20001;
	static final int ERROR_NO_SUCH_USER = 20002;
	static final int ERROR_BAD_PASSWORD = 20003;
	static final int ERROR_MISSING = 20004;
	static final int ERROR_UNKNOWN_BANNER_GROUP = 20101;
	static final int ERROR_UNKNOWN_COUPON = 20102;
	static final int ERROR_USED_COUPON = 20103;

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

	// Login, user info, friends, logout, unregister, service info, push.
	private void registerAccountHandlers() {
		// Logins take "subID" (the id at the login type: account id, Facebook/Naver/Kakao id, the
		// guest's device id), "password" (account) or "accessToken" (Facebook, Naver, Kakao) and
		// answer "npsn" and a new "npToken"; the other requests act for the member of "npToken".
		// GetFriends may take "memType", RegisterPush takes "pushID".
		if (data.has("members")) {
			for (JsonElement element : data.getAsJsonArray("members")) {
				JsonObject m = element.getAsJsonObject();
				Member member = addMember(m.get("memType").getAsInt(), m.get("subID").getAsString(),
						m.has("name") ? m.get("name").getAsString() : m.get("subID").getAsString());
				member.password = m.has("password") ? m.get("password").getAsString() : null;
				member.nexonSN = m.has("nexonSN") ? m.get("nexonSN").getAsLong() : 0;
			}
		}
		if (data.has("friendships")) {
			for (JsonElement pair : data.getAsJsonArray("friendships")) {
				friendships.add(new String[] { pair.getAsJsonArray().get(0).getAsString(), pair.getAsJsonArray().get(1).getAsString() });
			}
		}
		handlers.put("LoginAccount", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				String subID = text(body, "subID");
				Member member = find(1, subID);
				if (member == null) {
					return error(ERROR_NO_SUCH_USER, "No such user: " + subID);
				}
				if (member.password == null || !member.password.equals(text(body, "password"))) {
					return error(ERROR_BAD_PASSWORD, "Wrong password.");
				}
				return signIn(member);
			}
		});
		handlers.put("LoginGuest", channelLogin(9999, false));
		handlers.put("LoginFacebook", channelLogin(101, true));
		handlers.put("LoginNaver", channelLogin(201, true));
		handlers.put("LoginKakao", channelLogin(301, true));
		handlers.put("GetUserInfo", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				Member member = byToken(body);
				if (member == null) {
					return notSignedIn();
				}
				Map<String, Object> reply = ok();
				reply.put("result", userInfo(member));
				return reply;
			}
		});
		handlers.put("GetFriends", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				Member member = byToken(body);
				if (member == null) {
					return notSignedIn();
				}
				int memType = body.get("memType") instanceof Number ? ((Number) body.get("memType")).intValue() : 0;
				List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
				for (String[] pair : friendships) {
					String other = pair[0].equals(key(member)) ? pair[1] : pair[1].equals(key(member)) ? pair[0] : null;
					for (Member friend : members) {
						if (key(friend).equals(other) && (memType == 0 || friend.memType == memType)) {
							friends.add(userInfo(friend));
						}
					}
				}
				Map<String, Object> reply = ok();
				reply.put("result", friends);
				return reply;
			}
		});
		handlers.put("Logout", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				Member member = byToken(body);
				if (member == null) {
					return notSignedIn();
				}
				member.npToken = null;
				return ok();
			}
		});
		handlers.put("UnregisterService", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				Member member = byToken(body);
				if (member == null) {
					return notSignedIn();
				}
				members.remove(member);
				for (Iterator<String[]> it = friendships.iterator(); it.hasNext();) {
					String[] pair = it.next();
					if (pair[0].equals(key(member)) || pair[1].equals(key(member))) {
						it.remove();
					}
				}
				return ok();
			}
		});
		handlers.put("GetServiceInfo", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				Map<String, Object> reply = ok();
				JsonObject info = data.has("serviceInfo") ? data.getAsJsonObject("serviceInfo") : new JsonObject();
				for (String name : new String[] { "noticeURL", "faqURL", "customerServiceURL" }) {
					reply.put(name, info.has(name) ? info.get(name).getAsString() : "");
				}
				Map<String, Object> endingBanner = new LinkedHashMap<String, Object>();
				endingBanner.put("bannerList", data.has("endingBanner") ? data.get("endingBanner") : new JsonArray());
				reply.put("endingBanner", endingBanner);
				return reply;
			}
		});
		handlers.put("RegisterPush", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				Member member = byToken(body);
				if (member == null) {
					return notSignedIn();
				}
				if (text(body, "pushID").isEmpty()) {
					return error(ERROR_MISSING, "No push id given.");
				}
				member.pushID = text(body, "pushID");
				return ok();
			}
		});
		handlers.put("UnregisterPush", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				Member member = byToken(body);
				if (member == null) {
					return notSignedIn();
				}
				if (member.pushID == null) {
					return error(ERROR_MISSING, "No push id is registered.");
				}
				member.pushID = null;
				return ok();
			}
		});
	}

	/**
	 * Login through a channel (guest device, Facebook, Naver, Kakao): the channel's id is the
	 * member's subID; an unknown one becomes a new member. Channels that sign in elsewhere must
	 * send the channel's access token too.
	 */
	private Handler channelLogin(final int memType, final boolean needsAccessToken) {
		return new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				String subID = text(body, "subID");
				if (subID.isEmpty()) {
					return error(ERROR_MISSING, "No id given.");
				}
				if (needsAccessToken && text(body, "accessToken").isEmpty()) {
					return error(ERROR_MISSING, "No access token given.");
				}
				Member member = find(memType, subID);
				if (member == null) {
					member = addMember(memType, subID, text(body, "name").isEmpty() ? subID : text(body, "name"));
				}
				return signIn(member);
			}
		};
	}

	private Member addMember(int memType, String subID, String name) {
		Member member = new Member();
		member.npsn = nextNPSN++;
		member.memType = memType;
		member.subID = subID;
		member.name = name;
		members.add(member);
		return member;
	}

	private Member find(int memType, String subID) {
		for (Member member : members) {
			if (member.memType == memType && member.subID.equals(subID)) {
				return member;
			}
		}
		return null;
	}

	private Map<String, Object> signIn(Member member) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		member.npToken = token.toString();
		Map<String, Object> reply = ok();
		reply.put("npsn", member.npsn);
		reply.put("npToken", member.npToken);
		return reply;
	}

	private static Map<String, Object> userInfo(Member member) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("npsn", member.npsn);
		info.put("memType", member.memType);
		info.put("subID", member.subID);
		info.put("name", member.name);
		return info;
	}

	private static String key(Member member) {
		return member.memType + ":" + member.subID;
	}

	private static String text(Map<String, Object> body, String name) {
		return body.get(name) == null ? "" : body.get(name).toString();
	}

	private static Map<String, Object> notSignedIn() {
		return error(ERROR_NOT_SIGNED_IN, "Not signed in (unknown token).");
	}

	// Banners, coupons, nexonSN.
	private void registerScreenHandlers() {
		handlers.put("GetBannerList", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				String groupCode = body.get("groupCode") instanceof Number ? String.valueOf(((Number) body.get("groupCode")).intValue()) : "";
				JsonObject groups = data.has("banners") ? data.getAsJsonObject("banners") : new JsonObject();
				if (!groups.has(groupCode)) {
					return error(ERROR_UNKNOWN_BANNER_GROUP, "No banner group " + groupCode + ".");
				}
				Map<String, Object> banners = new LinkedHashMap<String, Object>();
				banners.put("bannerList", groups.get(groupCode));
				Map<String, Object> reply = ok();
				reply.put("result", banners);
				return reply;
			}
		});
		handlers.put("RegisterCoupon", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				Member member = byToken(body);
				if (member == null) {
					return notSignedIn();
				}
				String code = text(body, "couponCode");
				boolean known = false;
				if (data.has("coupons")) {
					for (JsonElement coupon : data.getAsJsonArray("coupons")) {
						known |= coupon.getAsString().equals(code);
					}
				}
				if (!known) {
					return error(ERROR_UNKNOWN_COUPON, "No such coupon: " + code);
				}
				if (couponUsers.containsKey(code)) {
					return error(ERROR_USED_COUPON, "The coupon was already used.");
				}
				couponUsers.put(code, member.npsn);
				return ok();
			}
		});
		handlers.put("GetNexonSN", new Handler() {
			public Map<String, Object> handle(Map<String, Object> body) {
				Member member = byToken(body);
				if (member == null) {
					return notSignedIn();
				}
				Map<String, Object> sn = new LinkedHashMap<String, Object>();
				sn.put("nexonSN", member.nexonSN);
				Map<String, Object> reply = ok();
				reply.put("result", sn);
				return reply;
			}
		});
	}
}
