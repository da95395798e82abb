// Stand-in for the Naver login SDK (not served): sign-in to a Naver sign-in service kept in this
// process. init takes the client info; startOauthLoginActivity signs the device's Naver account in
// at once (the account's id is made on the first sign-in and kept) and calls the handler: it
// fails when init got no client id or secret. A sign-in stores a bearer access token valid one
// hour and a refresh token in the app's preferences;
// refreshAccessToken trades the stored refresh token for a new access token (null when there is
// none or the service no longer knows it); logout forgets the stored tokens, logoutAndDeleteToken
// also revokes them at the service; requestApi answers with the token's account id as JSON.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLogin {
	private static final String PREFS = "naver_oauth_login";
	private static final long TOKEN_LIFETIME_S = 3600;

	private static OAuthLogin instance;

	// The service's side: account id and (for access tokens) expiry of each token it issued.
	private static final Map<String, String> refreshTokens = new HashMap<String, String>();
	private static final Map<String, String> accessTokens = new HashMap<String, String>();
	private static final Map<String, Long> accessExpiry = new HashMap<String, Long>();
	private static final SecureRandom random = new SecureRandom();

	private String clientId;
	private String clientSecret;
	private String clientName;
	private String callbackUrl;
	private boolean marketLinkWorking = true;
	private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
	private String lastErrorDesc = "";

	private OAuthLogin() {
	}

	public static synchronized OAuthLogin getInstance() {
		if (instance == null) {
			instance = new OAuthLogin();
		}
		return instance;
	}

	public void init(Context context, String clientId, String clientSecret, String clientName, String callbackUrl) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.clientName = clientName;
		this.callbackUrl = callbackUrl;
	}

	/**
	 * Whether the market page of the Naver app may be opened; the stand-in never needs the app.
	 */
	public void setMarketLinkWorking(boolean working) {
		this.marketLinkWorking = working;
	}

	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		if (clientId == null || clientSecret == null) {
			setError(OAuthErrorCode.CLIENT_INFO_MISSING, "init was given no client id or secret");
			handler.run(false);
			return;
		}
		SharedPreferences prefs = prefs(activity);
		String account = prefs.getString("account", null);
		if (account == null) {
			account = newToken().substring(0, 16);
		}
		String refreshToken = newToken();
		synchronized (OAuthLogin.class) {
			refreshTokens.put(refreshToken, account);
		}
		prefs.edit().putString("account", account).putString("refresh_token", refreshToken).putString("token_type", "bearer").commit();
		storeAccessToken(prefs, account);
		setError(OAuthErrorCode.NONE, "");
		handler.run(true);
	}

	public String getAccessToken(Context context) {
		return prefs(context).getString("access_token", null);
	}

	public OAuthErrorCode getLastErrorCode(Context context) {
		return lastErrorCode;
	}

	public String getLastErrorDesc(Context context) {
		return lastErrorDesc;
	}

	/**
	 * Returns the new access token, or null with the last error set.
	 */
	public String refreshAccessToken(Context context) {
		SharedPreferences prefs = prefs(context);
		String refreshToken = prefs.getString("refresh_token", null);
		if (refreshToken == null) {
			setError(OAuthErrorCode.NO_REFRESH_TOKEN, "no refresh token is stored");
			return null;
		}
		String account;
		synchronized (OAuthLogin.class) {
			account = refreshTokens.get(refreshToken);
			revokeAccessToken(prefs.getString("access_token", null));
		}
		if (account == null || clientId == null) {
			setError(OAuthErrorCode.INVALID_GRANT, "the refresh token is not valid for client " + clientId);
			return null;
		}
		setError(OAuthErrorCode.NONE, "");
		return storeAccessToken(prefs, account);
	}

	public void logout(Context context) {
		prefs(context).edit().remove("access_token").remove("refresh_token").remove("expires_at").remove("token_type").commit();
	}

	/**
	 * Revokes the stored tokens at the service and forgets them; false when none was stored.
	 */
	public boolean logoutAndDeleteToken(Context context) {
		SharedPreferences prefs = prefs(context);
		String refreshToken = prefs.getString("refresh_token", null);
		synchronized (OAuthLogin.class) {
			if (refreshToken != null) {
				refreshTokens.remove(refreshToken);
			}
			revokeAccessToken(prefs.getString("access_token", null));
		}
		logout(context);
		return refreshToken != null;
	}

	/**
	 * Answers a call to the API at url: the token's account id as JSON, or null with the last
	 * error set when the token is unknown or expired.
	 */
	public String requestApi(Context context, String accessToken, String url) {
		String account;
		synchronized (OAuthLogin.class) {
			account = accessToken == null ? null : accessTokens.get(accessToken);
			if (account != null && accessExpiry.get(accessToken) <= System.currentTimeMillis() / 1000) {
				account = null;
			}
		}
		if (account == null) {
			setError(OAuthErrorCode.INVALID_TOKEN, "the access token is not valid");
			return null;
		}
		try {
			JSONObject response = new JSONObject().put("id", account);
			return new JSONObject().put("resultcode", "00").put("message", "success").put("url", url).put("response", response).toString();
		} catch (JSONException e) {
			setError(OAuthErrorCode.INVALID_TOKEN, e.toString());
			return null;
		}
	}

	private String storeAccessToken(SharedPreferences prefs, String account) {
		String accessToken = newToken();
		long expiresAt = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_S;
		synchronized (OAuthLogin.class) {
			accessTokens.put(accessToken, account);
			accessExpiry.put(accessToken, expiresAt);
		}
		prefs.edit().putString("access_token", accessToken).putLong("expires_at", expiresAt).commit();
		return accessToken;
	}

	private static void revokeAccessToken(String accessToken) {
		if (accessToken != null) {
			accessTokens.remove(accessToken);
			accessExpiry.remove(accessToken);
		}
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void setError(OAuthErrorCode code, String desc) {
		lastErrorCode = code;
		lastErrorDesc = desc;
	}

	private static String newToken() {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		return token.toString();
	}
}
