// Stand-in for the BeeTalk game SDK's GGPlatform (com.beetalk.sdk; not served): login, friends, sharing,
// binding, device id and push registration, worked out from what it is given.
//
// Accounts: the BeeTalk and Facebook accounts it knows, with their friends, are read from a JSON file whose
// path is the system property "beetalk.sdk.data" (read at each use; unset or missing: no accounts). The file
// is an array of {"provider": "BEETALK"|"FACEBOOK", "account": id, "nickname", "iconUrl", "gender",
// "friends": [account ids of the same provider], "games": [app ids the account plays]}. A friend who plays
// the session's app id is an app friend.
//
// Login: initialize(session) makes the session current; login opens it (OPENING, then its end state). A
// guest gets this device's guest open id at once (made at random, kept until GGResetGuest). BeeTalk needs
// the BeeTalk app (package "com.beetalk"), else it ends CLOSED_WITH_ERROR with APP_NOT_INSTALLED; with it,
// the stand-in starts the app's authorisation (action "com.beetalk.sdk.AUTHORIZE", package "com.beetalk")
// for result with the session's request code. Facebook starts action "com.beetalk.sdk.FACEBOOK_LOGIN" the
// same way. Both intents carry the extras app_id, auth_mode and environment. The flow ends when the caller
// hands the result to handleActivityResult: RESULT_OK with the string extra "account" naming an account of
// that provider in the data file gives TOKEN_AVAILABLE (open id = the account id, or the guest open id it
// was bound to); an unknown or missing account ends CLOSED_WITH_ERROR, a cancel CLOSED (both LOGIN_FAILED).
// Binding (initializeForBind, GGGetSessionForBind) runs the same flow from a valid guest session; the
// account then keeps the guest's open id and the bound session becomes current. An account can be bound once.
package com.beetalk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.beetalk.sdk.GGLoginSession.SessionCallback;
import com.beetalk.sdk.GGLoginSession.SessionProvider;
import com.beetalk.sdk.data.DataModel.FriendIDsRet;
import com.beetalk.sdk.data.DataModel.FriendsInfoRet;
import com.beetalk.sdk.data.DataModel.UserInfo;
import com.beetalk.sdk.data.DataModel.UserInfoRet;
import com.beetalk.sdk.plugin.GGPluginCallback;
import com.beetalk.sdk.plugin.PluginResult;
import com.google.gson.Gson;
import com.ixtefen.android.PushNotificationStateListener;
import com.ixtefen.android.push.PushClient;
import com.ixtefen.pay.android.GGErrorCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GGPlatform {
	public interface UserInfoCallback extends GGPluginCallback<UserInfoRet> {
	}

	public interface UserFriendIDListCallback extends GGPluginCallback<FriendIDsRet> {
	}

	public interface FriendInfoCallback extends GGPluginCallback<FriendsInfoRet> {
	}

	static final String BEETALK_PACKAGE = "com.beetalk";
	/** The flag of a call refused for what it was given (not one of GGErrorCode's). */
	private static final int BAD_REQUEST = -1;

	private static SDKConstants.GGEnvironment environment = SDKConstants.GGEnvironment.PRODUCTION;
	private static String platformAppId;
	private static String registeredAppKey;
	private static GGLoginSession bindSession;
	private static GGLoginSession pending;
	private static SessionCallback pendingCallback;

	private static class Account {
		SessionProvider provider;
		String account;
		String nickname;
		String iconUrl;
		int gender;
		List<String> friends = new ArrayList<String>();
		List<String> games = new ArrayList<String>();
	}

	public static void GGSetEnvironment(SDKConstants.GGEnvironment e) {
		environment = e;
	}

	public static void setAppId(String appId) {
		platformAppId = appId;
		log("platform app id " + appId);
	}

	public static void registerAppKey(String appKey) {
		registeredAppKey = appKey;
	}

	public static void initialize(GGLoginSession session) {
		GGLoginSession.current = session;
	}

	public static void initializeForBind(GGLoginSession session) {
		bindSession = session;
	}

	/** The version name of the installed BeeTalk app when platform is BeeTalk's value, else null. */
	public static String GGPlatformInstalledVersion(Context context, int platform) {
		if (platform != SessionProvider.BEETALK.getValue()) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(BEETALK_PACKAGE, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void login(Activity activity, SessionCallback callback) {
		open(activity, GGLoginSession.current, callback);
	}

	public static void GGGetSessionForBind(Activity activity, SessionCallback callback) {
		GGLoginSession guest = GGLoginSession.current;
		if (guest == null || guest.provider != SessionProvider.GUEST || !guest.isValid()
				|| bindSession.provider == SessionProvider.GUEST) {
			bindSession.open();
			bindSession.end(SessionStatus.CLOSED_WITH_ERROR, GGErrorCode.LOGIN_FAILED);
			callback.onSessionProcessed(bindSession, null);
			return;
		}
		open(activity, bindSession, callback);
	}

	private static void open(Activity activity, GGLoginSession session, SessionCallback callback) {
		session.open();
		callback.onSessionProcessed(session, null);
		if (session.provider == SessionProvider.GUEST) {
			session.grant(guestOpenId(activity), null);
			callback.onSessionProcessed(session, null);
			return;
		}
		Intent intent;
		if (session.provider == SessionProvider.BEETALK) {
			if (GGPlatformInstalledVersion(activity, SessionProvider.BEETALK.getValue()) == null) {
				session.end(SessionStatus.CLOSED_WITH_ERROR, GGErrorCode.APP_NOT_INSTALLED);
				callback.onSessionProcessed(session, null);
				return;
			}
			intent = new Intent("com.beetalk.sdk.AUTHORIZE").setPackage(BEETALK_PACKAGE);
		} else {
			intent = new Intent("com.beetalk.sdk.FACEBOOK_LOGIN");
		}
		intent.putExtra("app_id", session.appId);
		intent.putExtra("auth_mode", String.valueOf(session.authMode));
		intent.putExtra("environment", environment.name());
		pending = session;
		pendingCallback = callback;
		activity.startActivityForResult(intent, session.requestCode);
	}

	public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		GGLoginSession session = pending;
		if (session == null || session.requestCode != requestCode) {
			log("no flow waits for request code " + requestCode);
			return;
		}
		SessionCallback callback = pendingCallback;
		pending = null;
		pendingCallback = null;
		boolean bind = session == bindSession;
		GGLoginSession guest = GGLoginSession.current;
		String account = data == null ? null : data.getStringExtra("account");
		String boundKey = "bound_" + session.provider + "_" + account;
		if (resultCode != Activity.RESULT_OK) {
			session.end(SessionStatus.CLOSED, GGErrorCode.LOGIN_FAILED);
		} else if (account == null || find(session.provider, account) == null
				|| (bind && (guest == null || guest.provider != SessionProvider.GUEST || !guest.isValid()
						|| prefs(activity).contains(boundKey)))) {
			session.end(SessionStatus.CLOSED_WITH_ERROR, GGErrorCode.LOGIN_FAILED);
		} else {
			if (bind) {
				prefs(activity).edit().putString(boundKey, guest.getOpenId()).commit();
				GGLoginSession.current = session;
			}
			session.grant(openIdOf(activity, session.provider, account), account);
		}
		callback.onSessionProcessed(session, null);
	}

	/** Whether the current session holds a token that has not expired. */
	public static boolean getLastLoginSession(Context context) {
		return GGLoginSession.current != null && GGLoginSession.current.isValid();
	}

	public static void GGGetUserInfo(Activity activity, UserInfoCallback callback) {
		UserInfoRet ret = new UserInfoRet();
		GGLoginSession session = validSession();
		Account me = session == null ? null : find(session.provider, session.account);
		if (session == null || (me == null && session.provider != SessionProvider.GUEST)) {
			ret.flag = GGErrorCode.LOGIN_FAILED.getCode();
		} else {
			ret.flag = GGErrorCode.SUCCESS.getCode();
			ret.platform = session.getPlatform();
			ret.userInfo = me == null ? new UserInfo() : userInfo(activity, me);
			ret.userInfo.openID = session.getOpenId();
		}
		callback.onPluginResult(ret);
	}

	public static void GGLoadFriendIDs(Activity activity, UserFriendIDListCallback callback) {
		loadFriendIds(activity, false, callback);
	}

	public static void GGLoadAppFriendIDs(Activity activity, UserFriendIDListCallback callback) {
		loadFriendIds(activity, true, callback);
	}

	private static void loadFriendIds(Context context, boolean appOnly, UserFriendIDListCallback callback) {
		FriendIDsRet ret = new FriendIDsRet();
		GGLoginSession session = validSession();
		if (session == null) {
			ret.flag = GGErrorCode.LOGIN_FAILED.getCode();
		} else {
			ret.flag = GGErrorCode.SUCCESS.getCode();
			ret.ids = new ArrayList<String>();
			for (Account friend : friends(session, appOnly)) {
				ret.ids.add(openIdOf(context, friend.provider, friend.account));
			}
		}
		callback.onPluginResult(ret);
	}

	/** The infos of those of the given open ids that are friends of the session's account, in their order. */
	public static void GGLoadFriendsInfo(Activity activity, ArrayList<String> ids, FriendInfoCallback callback) {
		FriendsInfoRet ret = new FriendsInfoRet();
		GGLoginSession session = validSession();
		if (session == null) {
			ret.flag = GGErrorCode.LOGIN_FAILED.getCode();
		} else {
			ret.flag = GGErrorCode.SUCCESS.getCode();
			ret.info = new ArrayList<UserInfo>();
			List<Account> friends = friends(session, false);
			for (String id : ids) {
				for (Account friend : friends) {
					if (id.equals(openIdOf(activity, friend.provider, friend.account))) {
						ret.info.add(userInfo(activity, friend));
					}
				}
			}
		}
		callback.onPluginResult(ret);
	}

	/** Hands the share to the BeeTalk app (ACTION_SEND, package "com.beetalk") for a valid BeeTalk session. */
	public static void GGSendGameToSession(Activity activity, GGTextShare share, GGPluginCallback<PluginResult> callback) {
		GGLoginSession session = validSession();
		PluginResult ret = new PluginResult();
		if (session == null || session.provider != SessionProvider.BEETALK) {
			refuse(ret, GGErrorCode.LOGIN_FAILED.getCode(), "no BeeTalk session");
		} else if (GGPlatformInstalledVersion(activity, SessionProvider.BEETALK.getValue()) == null) {
			refuse(ret, GGErrorCode.APP_NOT_INSTALLED.getCode(), "BeeTalk is not installed");
		} else if (share.thumb == null || share.thumb.length == 0) {
			refuse(ret, BAD_REQUEST, "no thumbnail");
		} else if (share.title == null || share.title.isEmpty()) {
			refuse(ret, BAD_REQUEST, "no title");
		} else if (!String.valueOf(share.appId).equals(session.appId)) {
			refuse(ret, BAD_REQUEST, "share of app " + share.appId + " from a session of app " + session.appId);
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(BEETALK_PACKAGE);
			intent.putExtra(Intent.EXTRA_TITLE, share.title);
			intent.putExtra(Intent.EXTRA_TEXT, share.desc);
			intent.putExtra("thumb", share.thumb);
			intent.putExtra("media_tag", share.mediaTag);
			intent.putExtra("scene", share.scene);
			intent.putExtra("app_id", session.appId);
			activity.startActivity(intent);
			ret.flag = GGErrorCode.SUCCESS.getCode();
			ret.message = "shared to BeeTalk";
		}
		callback.onPluginResult(ret);
	}

	/** Sends to friends of a valid BeeTalk session who play its app; the session's app key must be registered. */
	public static void GGSendToGameFriends(Activity activity, String title, String desc, String imageUrl, String extra1,
			String extra2, ArrayList<String> ids, GGPluginCallback<PluginResult> callback) {
		GGLoginSession session = validSession();
		PluginResult ret = new PluginResult();
		List<String> appFriends = new ArrayList<String>();
		if (session != null) {
			for (Account friend : friends(session, true)) {
				appFriends.add(openIdOf(activity, friend.provider, friend.account));
			}
		}
		if (session == null || session.provider != SessionProvider.BEETALK) {
			refuse(ret, GGErrorCode.LOGIN_FAILED.getCode(), "no BeeTalk session");
		} else if (registeredAppKey == null || !registeredAppKey.equals(session.appKey)) {
			refuse(ret, BAD_REQUEST, "app key not registered");
		} else if (title == null || title.isEmpty() || ids.isEmpty()) {
			refuse(ret, BAD_REQUEST, "no title or no friends");
		} else if (!appFriends.containsAll(ids)) {
			ids = new ArrayList<String>(ids);
			ids.removeAll(appFriends);
			refuse(ret, BAD_REQUEST, "not friends playing this game: " + ids);
		} else {
			ret.flag = GGErrorCode.SUCCESS.getCode();
			ret.message = "sent \"" + title + "\" to " + ids.size() + " friends";
			log(ret.message);
		}
		callback.onPluginResult(ret);
	}

	/** Settings.Secure.ANDROID_ID, or an id made at random and kept when the device has none. */
	public static String GGGetDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && !id.isEmpty()) {
			return id;
		}
		id = prefs(context).getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs(context).edit().putString("device_id", id).commit();
		}
		return id;
	}

	/** Forgets this device's guest; a current guest session is closed. */
	public static void GGResetGuest(Context context) {
		prefs(context).edit().remove("guest_open_id").commit();
		if (GGLoginSession.current != null && GGLoginSession.current.provider == SessionProvider.GUEST) {
			GGLoginSession.clearSession();
		}
	}

	/**
	 * Registers the device for push: the registration id is derived from the device id and the app id;
	 * onRegistered gets it and onRegisteredWithPlatform null. A request without an app id or app key is
	 * refused: onRegisteredWithPlatform gets the reason.
	 */
	public static void GGPushRegister(Context context, PushClient.PushRequest request, PushNotificationStateListener listener) {
		if (request.appId <= 0 || request.appKey == null || request.appKey.isEmpty()) {
			listener.onRegisteredWithPlatform("push registration refused: app id " + request.appId
					+ (request.appKey == null || request.appKey.isEmpty() ? ", no app key" : ""));
			return;
		}
		String regId = UUID.nameUUIDFromBytes((GGGetDeviceID(context) + "/" + request.appId).getBytes()).toString();
		log("push registration " + regId + " tags " + request.tags);
		listener.onRegistered(regId);
		listener.onRegisteredWithPlatform(null);
	}

	private static void refuse(PluginResult ret, int flag, String message) {
		ret.flag = flag;
		ret.message = message;
	}

	private static GGLoginSession validSession() {
		GGLoginSession session = GGLoginSession.current;
		return session != null && session.isValid() ? session : null;
	}

	private static String guestOpenId(Context context) {
		String id = prefs(context).getString("guest_open_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString("guest_open_id", id).commit();
		}
		return id;
	}

	private static String openIdOf(Context context, SessionProvider provider, String account) {
		return prefs(context).getString("bound_" + provider + "_" + account, account);
	}

	private static UserInfo userInfo(Context context, Account account) {
		UserInfo info = new UserInfo();
		info.openID = openIdOf(context, account.provider, account.account);
		info.nickName = account.nickname;
		info.iconURL = account.iconUrl;
		info.gender = account.gender;
		return info;
	}

	private static List<Account> friends(GGLoginSession session, boolean appOnly) {
		List<Account> friends = new ArrayList<Account>();
		Account me = find(session.provider, session.account);
		if (me != null) {
			for (String id : me.friends) {
				Account friend = find(session.provider, id);
				if (friend != null && (!appOnly || friend.games.contains(session.appId))) {
					friends.add(friend);
				}
			}
		}
		return friends;
	}

	private static Account find(SessionProvider provider, String account) {
		for (Account a : accounts()) {
			if (a.provider == provider && a.account.equals(account)) {
				return a;
			}
		}
		return null;
	}

	private static Account[] accounts() {
		String path = System.getProperty("beetalk.sdk.data");
		if (path == null) {
			return new Account[0];
		}
		try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
			Account[] accounts = new Gson().fromJson(in, Account[].class);
			return accounts == null ? new Account[0] : accounts;
		} catch (IOException e) {
			Log.w("GGPlatform", "can't read " + path + ": " + e);
			return new Account[0];
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.beetalk.sdk", Context.MODE_PRIVATE);
	}

	private static void log(String message) {
		if (SDKConstants.debug) {
			Log.d("GGPlatform", message);
		}
	}
}
