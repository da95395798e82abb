// Stand-in for the Facebook Android SDK 3.x (not served): a login session of the stand-in graph
// service (GraphService).
//
// Opening a session, or asking for new permissions, starts the login screen LoginActivity for
// result with request code 64206. The request's intent carries the extra "permissions" (an
// ArrayList<String> of the permissions asked) and, when an open session asks for more, "id" (the
// signed-in account's id). The screen finishes with RESULT_OK and the signed-in account in the
// String extras "id" and "name", or RESULT_CANCELED. The app hands that result to
// Session.onActivityResult, which completes the request: the service issues an access token for
// the account with the permissions granted so far ("public_profile" plus those asked), valid 60
// days, and the session's status callbacks are called. A cancel reports a
// FacebookOperationCanceledException, a result without "id" (or, for new permissions, another
// account's id) a FacebookAuthorizationException. The session is Serializable; restoreSession
// rebuilds it from the serialized bytes kept under "com.facebook.sdk.Session.saveSessionKey".
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	private static final String SAVE_SESSION_KEY = "com.facebook.sdk.Session.saveSessionKey";

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private ArrayList<String> permissions = new ArrayList<String>();
	private String userId;
	private String userName;
	private transient List<StatusCallback> callbacks;
	private transient List<String> pendingPermissions;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final Activity activity;
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = new ArrayList<String>(permissions);
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * No token is cached outside the saved session bytes, so a session opens only through the
	 * login screen: without allowLoginUI nothing is opened and null is returned.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Session();
		session.addCallback(callback);
		setActiveSession(session);
		session.setState(SessionState.OPENING, null);
		session.startLogin(activity, new ArrayList<String>());
		return session;
	}

	/**
	 * Rebuilds a session from the bytes under "com.facebook.sdk.Session.saveSessionKey"; null when
	 * there are none or they are not a serialized Session. Token caching is not stood in for, so
	 * cachingStrategy must be null.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		byte[] data = bundle == null ? null : bundle.getByteArray(SAVE_SESSION_KEY);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			Session session = (Session) in.readObject();
			session.addCallback(callback);
			return session;
		} catch (Exception e) {
			return null;
		}
	}

	public void addCallback(StatusCallback callback) {
		if (callbacks == null) {
			callbacks = new ArrayList<StatusCallback>();
		}
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: new permissions need an open session, state " + state);
		}
		startLogin(request.activity, request.permissions);
	}

	/**
	 * Completes the pending login or permission request from the login screen's result. Returns
	 * false when the result is not for this session.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || pendingPermissions == null) {
			return false;
		}
		List<String> asked = pendingPermissions;
		pendingPermissions = null;
		boolean reauthorize = isOpened();
		SessionState failedState = reauthorize ? state : SessionState.CLOSED_LOGIN_FAILED;
		if (resultCode != Activity.RESULT_OK) {
			setState(failedState, new FacebookOperationCanceledException("Login canceled by the user."));
			return true;
		}
		String id = data == null ? null : data.getStringExtra("id");
		if (id == null || (reauthorize && !id.equals(userId))) {
			setState(failedState, new FacebookAuthorizationException("The login screen returned no account for this session."));
			return true;
		}
		userId = id;
		userName = data.getStringExtra("name");
		if (!permissions.contains("public_profile")) {
			permissions.add("public_profile");
		}
		for (String permission : asked) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		GraphService.revoke(accessToken);
		accessToken = GraphService.issue(userId, userName, permissions, System.currentTimeMillis() + GraphService.TOKEN_LIFETIME_MS);
		setState(reauthorize ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
		return true;
	}

	/**
	 * Closes the session and revokes its token at the service, so every copy of this session
	 * (e.g. one rebuilt from saved bytes) is refused from now on.
	 */
	public void closeAndClearTokenInformation() {
		GraphService.revoke(accessToken);
		accessToken = null;
		permissions.clear();
		pendingPermissions = null;
		setState(SessionState.CLOSED, null);
	}

	private void startLogin(Activity activity, List<String> asked) {
		pendingPermissions = new ArrayList<String>(asked);
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(asked));
		if (userId != null) {
			intent.putExtra("id", userId);
		}
		activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		if (callbacks == null) {
			return;
		}
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", user:" + userId + ", permissions:" + permissions + "}";
	}
}
