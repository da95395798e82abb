// Stand-in for the Facebook Android SDK 3.x (not served): the graph service behind the SDK, kept
// in this process. It issues access tokens to the accounts the login screen signs in, revokes
// them when a session is closed, and answers graph requests from the token's account: "me" with
// the fields asked that it knows (id, name, first_name, last_name), "me/feed" and "me/photos"
// posts (which need a "publish" permission) kept per account. A closed, revoked or expired token
// gets error 190.
package com.facebook;

import android.os.Bundle;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers graph requests inside the app's own process from in-memory maps of issued tokens and
 * stored posts. The Facebook SDK instead sends each request over HTTPS to Facebook's Graph API.
 * Here a token is 48 random hex characters that stays known only while the process lives, and
 * every post goes only into this process's map.
 */
final class GraphService {
	static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, Token> tokens = new HashMap<String, Token>();
	private static final Map<String, List<JSONObject>> posts = new HashMap<String, List<JSONObject>>();

	private static final class Token {
		String userId;
		String name;
		List<String> permissions;
		long expiresAt;
	}

	private GraphService() {
	}

	static synchronized String issue(String userId, String name, List<String> permissions, long expiresAt) {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		StringBuilder accessToken = new StringBuilder();
		for (byte b : bytes) {
			accessToken.append(String.format("%02x", b & 0xff));
		}
		Token token = new Token();
		token.userId = userId;
		token.name = name;
		token.permissions = new ArrayList<String>(permissions);
		token.expiresAt = expiresAt;
		tokens.put(accessToken.toString(), token);
		return accessToken.toString();
	}

	static synchronized void revoke(String accessToken) {
		if (accessToken != null) {
			tokens.remove(accessToken);
		}
	}

	static synchronized Response answer(Session session, String graphPath, Bundle parameters, HttpMethod method) {
		if (session == null || session.getAccessToken() == null) {
			return error(2500, "An active access token must be used to query information about the current user.");
		}
		Token token = tokens.get(session.getAccessToken());
		if (!session.isOpened() || token == null || token.expiresAt <= System.currentTimeMillis()) {
			return error(190, "Error validating access token: the session is closed or has expired.");
		}
		if (parameters == null) {
			parameters = new Bundle();
		}
		try {
			if ("me".equals(graphPath) && method == HttpMethod.GET) {
				return new Response(me(token, parameters.getString("fields", "id,name")), null);
			}
			if (("me/feed".equals(graphPath) || "me/photos".equals(graphPath)) && method == HttpMethod.POST) {
				return post(token, graphPath, parameters);
			}
		} catch (JSONException e) {
			return error(1, e.toString());
		}
		return error(100, "Unsupported " + method + " request to " + graphPath + ".");
	}

	private static JSONObject me(Token token, String fields) throws JSONException {
		JSONObject user = new JSONObject();
		int space = token.name == null ? -1 : token.name.indexOf(' ');
		for (String field : fields.split(",")) {
			field = field.trim();
			if (field.equals("id")) {
				user.put("id", token.userId);
			} else if (field.equals("name") && token.name != null) {
				user.put("name", token.name);
			} else if (field.equals("first_name") && token.name != null) {
				user.put("first_name", space < 0 ? token.name : token.name.substring(0, space));
			} else if (field.equals("last_name") && space >= 0) {
				user.put("last_name", token.name.substring(space + 1));
			}
		}
		return user;
	}

	private static Response post(Token token, String graphPath, Bundle parameters) throws JSONException {
		boolean canPublish = false;
		for (String permission : token.permissions) {
			canPublish |= permission.startsWith("publish");
		}
		if (!canPublish) {
			return error(200, "The user hasn't authorized the application to perform this action.");
		}
		if (graphPath.equals("me/photos") && parameters.getString("url", "").isEmpty()) {
			return error(324, "Requires upload file: no url given.");
		}
		List<JSONObject> kept = posts.get(token.userId);
		if (kept == null) {
			kept = new ArrayList<JSONObject>();
			posts.put(token.userId, kept);
		}
		JSONObject post = new JSONObject();
		for (String key : parameters.keySet()) {
			post.put(key, parameters.getString(key));
		}
		post.put("id", token.userId + "_" + (kept.size() + 1));
		post.put("edge", graphPath.substring(3));
		kept.add(post);
		return new Response(new JSONObject().put("id", post.getString("id")), null);
	}

	private static Response error(int code, String message) {
		return new Response(null, new FacebookRequestError(code, message));
	}
}
