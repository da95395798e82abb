// Stand-in for the BeeTalk game SDK's GGLoginSession (com.beetalk.sdk; not served): one login to BeeTalk,
// Facebook or as a guest, with its status (CLOSED when built, OPENING while GGPlatform opens it, then
// TOKEN_AVAILABLE or CLOSED / CLOSED_WITH_ERROR with an error code), its open id and its token (auth and
// refresh token made at random, expiring TOKEN_LIFETIME_SECONDS after issue; a session whose token has
// expired turns INSPECTION_WITH_ERROR when checked). GGPlatform.initialize makes a session the current one;
// clearSession closes it and leaves no current session.
package com.beetalk.sdk;

import android.content.Context;

import com.ixtefen.pay.android.GGErrorCode;

import java.util.UUID;

public class GGLoginSession {
	public interface SessionCallback {
		void onSessionProcessed(GGLoginSession session, Exception ex);
	}

	public enum SessionProvider {
		GUEST(1), BEETALK(2), FACEBOOK(3);

		private final int value;

		SessionProvider(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static class TokenValue {
		private final String openId;
		private final SessionProvider provider;
		private final String authToken = UUID.randomUUID().toString().replace("-", "");
		private final String refreshToken = UUID.randomUUID().toString().replace("-", "");
		private final long expiryTimestamp = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;

		TokenValue(String openId, SessionProvider provider) {
			this.openId = openId;
			this.provider = provider;
		}

		public String getOpenId() {
			return openId;
		}

		public String getAuthToken() {
			return authToken;
		}

		public String getRefreshToken() {
			return refreshToken;
		}

		/** Seconds since the epoch. */
		public long getExpiryTimestamp() {
			return expiryTimestamp;
		}

		public SessionProvider getTokenProvider() {
			return provider;
		}
	}

	static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 60 * 60;

	static GGLoginSession current;

	final String appId;
	String appKey;
	final AuthMode authMode;
	final SessionProvider provider;
	final int requestCode;
	private SessionStatus status = SessionStatus.CLOSED;
	private int errorCode = GGErrorCode.SUCCESS.getCode();
	private String openId;
	/** The account's id in the provider's service (null for a guest). */
	String account;
	private TokenValue token;

	private GGLoginSession(Builder b) {
		appId = b.appId;
		appKey = b.appKey;
		authMode = b.authMode;
		provider = b.provider;
		requestCode = b.requestCode;
	}

	public static class Builder {
		private String appId;
		private String appKey;
		private AuthMode authMode;
		private SessionProvider provider;
		private int requestCode;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setApplicationKey(String appKey) {
			this.appKey = appKey;
			return this;
		}

		public Builder setAuthMode(AuthMode authMode) {
			this.authMode = authMode;
			return this;
		}

		public Builder setSessionProvider(SessionProvider provider) {
			this.provider = provider;
			return this;
		}

		public Builder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public GGLoginSession build() {
			return new GGLoginSession(this);
		}
	}

	public static GGLoginSession getCurrentSession() {
		return current;
	}

	public static void clearSession() {
		if (current != null) {
			current.end(SessionStatus.CLOSED, GGErrorCode.SUCCESS);
			current = null;
		}
	}

	public SessionStatus getSessionStatus() {
		return status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getOpenId() {
		return openId;
	}

	public TokenValue getTokenValue() {
		return token;
	}

	public SessionProvider getSessionProvider() {
		return provider;
	}

	public int getPlatform() {
		return provider.getValue();
	}

	public void setApplicationKey(String appKey) {
		this.appKey = appKey;
	}

	void open() {
		status = SessionStatus.OPENING;
		errorCode = GGErrorCode.SUCCESS.getCode();
		openId = null;
		account = null;
		token = null;
	}

	void grant(String openId, String account) {
		this.openId = openId;
		this.account = account;
		token = new TokenValue(openId, provider);
		status = SessionStatus.TOKEN_AVAILABLE;
		errorCode = GGErrorCode.SUCCESS.getCode();
	}

	void end(SessionStatus endStatus, GGErrorCode code) {
		status = endStatus;
		errorCode = code.getCode();
		token = null;
	}

	/** True while the session holds a token that has not expired. */
	boolean isValid() {
		if (status != SessionStatus.TOKEN_AVAILABLE) {
			return false;
		}
		if (token.getExpiryTimestamp() <= System.currentTimeMillis() / 1000) {
			end(SessionStatus.INSPECTION_WITH_ERROR, GGErrorCode.LOGIN_FAILED);
			return false;
		}
		return true;
	}
}
