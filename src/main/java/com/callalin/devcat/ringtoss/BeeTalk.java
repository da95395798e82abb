/*
 * Connects a Unity game to the BeeTalk SDK for login, account binding, friends, sharing, push
 * registration and payment. A single instance comes from getInstance, and init must run first
 * because it stores the activity, app id and key that later calls read, and it sets the SDK
 * environment. Each request method starts an asynchronous SDK call with one of the reusable
 * callback fields. Each callback turns the result into a map, serializes it with Gson and sends
 * the JSON to the Unity object "BeeTalkListener" under a method name for that operation. The
 * isFacebookLogin flag is set when a Facebook login or bind starts and cleared when its callback
 * sees a status other than OPENING.
 */
package com.callalin.devcat.ringtoss;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.beetalk.sdk.AuthMode;
import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGLoginSession.SessionCallback;
import com.beetalk.sdk.GGLoginSession.SessionProvider;
import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.GGPlatform.FriendInfoCallback;
import com.beetalk.sdk.GGPlatform.UserFriendIDListCallback;
import com.beetalk.sdk.GGPlatform.UserInfoCallback;
import com.beetalk.sdk.GGTextShare;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.SessionStatus;
import com.beetalk.sdk.data.DataModel;
import com.beetalk.sdk.data.DataModel.FriendIDsRet;
import com.beetalk.sdk.data.DataModel.FriendsInfoRet;
import com.beetalk.sdk.data.DataModel.UserInfoRet;
import com.beetalk.sdk.ndk.GGMobileGamePlatform;
import com.beetalk.sdk.plugin.GGPluginCallback;
import com.beetalk.sdk.plugin.PluginResult;
import com.ixtefen.android.push.PushClient;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;
import com.ixtefen.pay.android.GGErrorCode;
import com.ixtefen.pay.android.GGPayResponseCallback;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.data.TransactionInfo;
import com.ixtefen.pay.android.data.TransactionStatus;
import com.ixtefen.pay.android.ndk.GGMobilePaymentPlatform;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BeeTalk {
	/**
	 * Request codes given to the SDK: the first for BeeTalk and guest login sessions, the second
	 * for payment. Facebook login uses its own literal, and the bind calls use the SDK's bind
	 * code.
	 */
	public static final int BEETALK_REQUEST_CODE = 5730;
	public static final int BEETALK_PAYMENT_REQUEST_CODE = 5731;

	/**
	 * Host activity, null until init runs; nearly every SDK call and resource lookup below passes
	 * it.
	 */
	RingtossUnityActivity activity;

	/**
	 * Stay empty until init runs. sendGameToSession parses appId with Integer.parseInt, so a
	 * non-numeric id throws NumberFormatException there.
	 */
	String appId = "";
	String appKey = "";
	boolean isFacebookLogin = false;

	public boolean getIsFacebookLogin() {
		return isFacebookLogin;
	}
	public void setIsFacebookLogin(boolean value) {
		isFacebookLogin = value;
	}

	static BeeTalk instance;
	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static BeeTalk getInstance() 
	{
		if( instance == null ) {
			instance = new BeeTalk();
		}
		return instance;
	}

	private BeeTalk() {
	}

	/**
	 * Must run before any other method. isTest chooses TEST or PRODUCTION for both the game and
	 * the payment platforms, and enables SDK debug mode only for tests.
	 */
	public void init(RingtossUnityActivity act, String appId, String appKey, boolean isTest) {
		activity = act;

		this.appId = appId;
		this.appKey = appKey;

		SDKConstants.GGEnvironment e;

		if (isTest)
			e = SDKConstants.GGEnvironment.TEST;
		else
			e = SDKConstants.GGEnvironment.PRODUCTION;

		GGPlatform.GGSetEnvironment(e);
		GGAndroidPaymentPlatform.GGSetEnvironment(e);
		SDKConstants.setDebugMode(isTest);
	}

	/**
	 * Uses its own appId and appKey arguments, not the stored fields. appId must parse as an
	 * integer or Integer.valueOf throws NumberFormatException.
	 */
	public void initBeePost(String appId, String appKey, String tags) {
		PushClient.PushRequest request = new PushClient.PushRequestBuilder()
		.setAppId(Integer.valueOf(appId))
		.setAppKey(appKey)
		.setTags(tags)
		.build();
		
		GGPlatform.GGPushRegister(activity, request, activity);		
	}

	/**
	 * The installed-version lookup is only logged and does not affect the login. The session is
	 * built, installed with GGPlatform.initialize and then logged in, and the outcome arrives in
	 * loginCallback.
	 */
	public void beeTalkLogin() {
		String str = "GGPlatform.GGPlatformInstalledVersion() : " + GGPlatform.GGPlatformInstalledVersion(activity, 2) + " : " + 
		(GGPlatform.GGPlatformInstalledVersion(activity, 2) != null);
		
		Log.d("Unity", str);
		GGLoginSession session = new GGLoginSession.Builder(activity)
		.setApplicationId(appId)
		.setApplicationKey(appKey)
		.setAuthMode(AuthMode.LEGACY_ENABLED)
		.setSessionProvider(SessionProvider.BEETALK)
		.setRequestCode(BEETALK_REQUEST_CODE)
		.build();
		GGPlatform.initialize(session);
		GGPlatform.login(activity, loginCallback);
	}

	/**
	 * Sets the flag before login so that it reads true while the login is in progress. Unlike the
	 * other logins, this one also initializes the game platform and sets the app id first.
	 */
	public void facebookLogin() {
		Log.d("Unity", "FacebookLogin()");

		isFacebookLogin = true;

		GGMobileGamePlatform.initialize(activity);
		GGPlatform.setAppId(appId);

		// Uses a literal request code instead of BEETALK_REQUEST_CODE. The result goes to
		// facebookLoginCallback.
		GGLoginSession session = new GGLoginSession.Builder(activity)
		.setApplicationId(appId)
		.setApplicationKey(appKey)
		.setAuthMode(AuthMode.LEGACY_ENABLED)
		.setSessionProvider(SessionProvider.FACEBOOK)
		.setRequestCode(0xface)
		.build();

		GGPlatform.initialize(session);
		GGPlatform.login(activity, facebookLoginCallback);
	}

	/**
	 * Same steps as beeTalkLogin with the GUEST provider and no version logging; the result
	 * reaches guestLoginCallback.
	 */
	public void guestLogin() {
		GGLoginSession session = new GGLoginSession.Builder(activity)
		.setApplicationId(appId)
		.setApplicationKey(appKey)
		.setAuthMode(AuthMode.LEGACY_ENABLED)
		.setSessionProvider(SessionProvider.GUEST)
		.setRequestCode(BEETALK_REQUEST_CODE)
		.build();

		GGPlatform.initialize(session);
		GGPlatform.login(activity, guestLoginCallback);
	}

	/**
	 * Clears the session only when isValidSession reports one; otherwise it does nothing and sends
	 * no message.
	 */
	public void logout() {
		if(isValidSession()) {
			GGLoginSession.clearSession();
		}
	}

	/**
	 * Returns whatever getLastLoginSession reports for the activity. logout, getLoggedInfoes and
	 * loadUserInfo use it as their gate.
	 */
	public boolean isValidSession() {
		return GGPlatform.getLastLoginSession(activity);
	}

	/**
	 * Returns JSON synchronously, not through UnitySendMessage. With no valid session the result
	 * is just {"Success":false}. The expiry goes through String.valueOf, so a timestamp of 1500
	 * appears as the string "1500" in the JSON, not as a number.
	 */
	public String getLoggedInfoes() {
		Map<String, Object> data = new HashMap<String, Object>();

		if(!isValidSession()) {
			data.put("Success", false);
		} else {
			GGLoginSession session = GGLoginSession.getCurrentSession();

			data.put("Success", true);
			data.put("Id", session.getOpenId());
			data.put("SessionToken", session.getTokenValue().getAuthToken());
			data.put("RefreshToken", session.getTokenValue().getRefreshToken());
			data.put("Expire", String.valueOf(session.getTokenValue().getExpiryTimestamp()));
			data.put("Provider", session.getPlatform());
		}

		Gson gson = new Gson();

		String str = gson.toJson(data);

		return str;
	}

	/**
	 * One shared instance, loadUserInfoCallback, is reused. isBinding is read when the result
	 * arrives, so it reflects the most recent loadUserInfo call.
	 */
	public static class UserInfoCallbackEx implements UserInfoCallback {
		public boolean isBinding = false;

		@Override
		public void onPluginResult(UserInfoRet userInfoResult) {
			Map<String, Object> data = new HashMap<String, Object>();

			// On failure only the flag is sent as ErrorCode, and no user fields are included.
			if( userInfoResult.flag == GGErrorCode.SUCCESS.getCode() ) { 
				data.put("Success", true);
				data.put("Id", userInfoResult.userInfo.openID);
				data.put("Nickname", userInfoResult.userInfo.nickName);
				data.put("ImageUrl", userInfoResult.userInfo.iconURL);
				data.put("Gender", userInfoResult.userInfo.gender);
				data.put("Provider", userInfoResult.platform);

			} else {
				data.put("Success", false);
				data.put("ErrorCode", userInfoResult.flag);
			}

			// Added in both branches so Unity can route the reply whatever the outcome.
			data.put("IsBinding", isBinding);

			Gson gson = new Gson();

			String str = gson.toJson(data);

			UnityPlayer.UnitySendMessage("BeeTalkListener", "OnUserInfoLoaded", str);
		}
	}

	/**
	 * With no valid session it builds a UserInfoRet flagged LOGIN_FAILED and calls the callback
	 * directly and synchronously. Unity then gets the same OnUserInfoLoaded shape with an
	 * ErrorCode, and the SDK is never called.
	 */
	public void loadUserInfo(boolean isBinding) {
		loadUserInfoCallback.isBinding = isBinding;

		if(!isValidSession()) {
			UserInfoRet ret = new UserInfoRet();
			ret.flag = GGErrorCode.LOGIN_FAILED.getCode();
			loadUserInfoCallback.onPluginResult(ret);
		} else
			GGPlatform.GGGetUserInfo(activity, loadUserInfoCallback);
	}

	/**
	 * Sends the SDK's ids to OnFriendIdsLoaded as they are, and Gson serializes them.
	 */
	public static class UserFriendIDListCallbackEx implements UserFriendIDListCallback {
		public boolean isBinding = false;

		@Override
		public void onPluginResult(FriendIDsRet idsResult) {
			Map<String, Object> data = new HashMap<String, Object>();

			if( idsResult.flag == GGErrorCode.SUCCESS.getCode() ) {
				data.put("Success", true);
				data.put("Ids", idsResult.ids);

			} else {
				data.put("Success", false);
				data.put("ErrorCode", idsResult.flag);
			}

			data.put("IsBinding", isBinding);

			Gson gson = new Gson();

			String str = gson.toJson(data);

			UnityPlayer.UnitySendMessage("BeeTalkListener", "OnFriendIdsLoaded", str);
		}
	}

	/**
	 * Same body as the friend-id callback, but it replies to OnAppFriendIdsLoaded, so Unity can
	 * tell the two requests apart.
	 */
	public static class UserAppFriendIDListCallbackEx implements UserFriendIDListCallback {
		public boolean isBinding = false;

		@Override
		public void onPluginResult(FriendIDsRet idsResult) {
			Map<String, Object> data = new HashMap<String, Object>();

			if( idsResult.flag == GGErrorCode.SUCCESS.getCode() ) {
				data.put("Success", true);
				data.put("Ids", idsResult.ids);

			} else {
				data.put("Success", false);
				data.put("ErrorCode", idsResult.flag);
			}

			data.put("IsBinding", isBinding);

			Gson gson = new Gson();

			String str = gson.toJson(data);

			UnityPlayer.UnitySendMessage("BeeTalkListener", "OnAppFriendIdsLoaded", str);
		}
	}

	/**
	 * Unlike loadUserInfo, this does no session check; any failure comes back through the
	 * callback's flag.
	 */
	public void loadAppFriendIds(boolean isBinding) {
		loadAppFriendIdsCallback.isBinding = isBinding;

		GGPlatform.GGLoadAppFriendIDs(activity, loadAppFriendIdsCallback);
	}

	/**
	 * Sets the shared flag before the request so the callback echoes it back.
	 */
	public void loadFriendIds(boolean isBinding) {
		loadFriendIdsCallback.isBinding = isBinding;

		GGPlatform.GGLoadFriendIDs(activity, loadFriendIdsCallback);
	}

	/**
	 * Flattens each friend record into a map under FriendInfoes. An empty info list produces an
	 * empty JSON array with Success true.
	 */
	public static class FriendInfoCallbackEx implements FriendInfoCallback {
		public boolean isBinding = false;

		@Override
		public void onPluginResult(FriendsInfoRet friendInfoesResult) {
			Map<String, Object> data = new HashMap<String, Object>();

			if (friendInfoesResult.flag == GGErrorCode.SUCCESS.getCode()) {
				data.put("Success", true);

				ArrayList<Map<String, Object>> friendInfoes = new ArrayList<Map<String, Object>>();

				// Copies only id, nickname, icon URL and gender for each friend, in the order the
				// SDK returned them.
				for (int i = 0; i < friendInfoesResult.info.size(); i++) {
					DataModel.UserInfo userInfo = friendInfoesResult.info.get(i);

					Map<String, Object> info = new HashMap<String, Object>();

					info.put("Id", userInfo.openID);
					info.put("Nickname", userInfo.nickName);
					info.put("ImageUrl", userInfo.iconURL);
					info.put("Gender", userInfo.gender);

					friendInfoes.add(info);
				}

				data.put("FriendInfoes", friendInfoes);
			} else {
				data.put("Success", false);
				data.put("ErrorCode", friendInfoesResult.flag);
			}

			data.put("IsBinding", isBinding);

			Gson gson = new Gson();

			String str = gson.toJson(data);

			UnityPlayer.UnitySendMessage("BeeTalkListener", "OnFriendInfoesLoaded", str);
		}
	}

	/**
	 * Copies the array into the ArrayList the SDK call takes. An empty array sends an empty list,
	 * and a null array throws NullPointerException at ids.length.
	 */
	public void loadFriendInfoes(String[] ids, boolean isBinding) {
		loadFriendInfoesCallback.isBinding = isBinding;

		ArrayList<String> arr = new ArrayList<String>();

		for (int i = 0; i < ids.length; i++)
			arr.add(ids[i]);

		GGPlatform.GGLoadFriendsInfo(activity, arr, loadFriendInfoesCallback);
	}

	/**
	 * Acts only when the current session's provider is BEETALK; for any other provider nothing is
	 * sent and Unity gets no reply.
	 */
	public void sendGameToSession(String title, String description) {
		GGLoginSession session = GGLoginSession.getCurrentSession();
		SessionProvider p = session.getSessionProvider();

		if (p == SessionProvider.BEETALK) {
			Resources res = activity.getResources();
			// Looks up the thumbnail drawable by name at run time, so the resource "nana" must
			// exist in the app package.
			int id = res.getIdentifier("nana", "drawable", activity.getPackageName());
			Bitmap icon = BitmapFactory.decodeResource(res, id);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The PNG format is lossless, so the quality argument of 100 has no effect on the
			// bytes produced.
			icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			byte[] thumb = bytes.toByteArray();

			// appId must be numeric here because Integer.parseInt throws otherwise.
			GGTextShare.Builder b = new GGTextShare.Builder(thumb, Integer.parseInt(appId));
			b.setTitle(title);
			b.setDesc(description);
			b.setMediaTag("Ringtoss");
			b.setScene(0);
			GGPlatform.GGSendGameToSession(activity, b.build(), sendGameToSessionCallback);
		}
	}

	/**
	 * Acts only for a BEETALK session and, like sendGameToSession, sends no reply for other
	 * providers. The id array is copied into a list the same way as in loadFriendInfoes.
	 */
	public void sendToGameFriends(String[] ids, String title, String description, String imageUrl) {
		GGLoginSession session = GGLoginSession.getCurrentSession();
		SessionProvider p = session.getSessionProvider();

		if (p == SessionProvider.BEETALK) {
			ArrayList<String> arr = new ArrayList<String>();

			for (int i = 0; i < ids.length; i++)
				arr.add(ids[i]);

			Log.d("Unity", "Ready to beeTalkSendToGameFriends()");
			// Registers the key with the platform and sets it on the current session before
			// sending.
			GGPlatform.registerAppKey(appKey);

			GGLoginSession.getCurrentSession().setApplicationKey(appKey);

			
			GGPlatform.GGSendToGameFriends(activity, title, description, imageUrl, "", "", arr, sendToGameFriendsCallback);
		} 
	}

	/**
	 * Initializes payment only when a current session exists; otherwise it only logs.
	 */
	public void initPayment() {
		GGLoginSession session = GGLoginSession.getCurrentSession();
		if (session == null) {
			Log.d("Unity", "BeeTalk Login Session is invalid.");
		} else {
			GGMobilePaymentPlatform.initialize(activity, appId);
		}
	}

	/**
	 * Reads the current session three times, so a login must already have finished. Server and
	 * role ids are fixed at 0 and the currency name is "Diamond". The outcome reaches
	 * processPaymentCallback.
	 */
	public void processPayment() {
		GGPayment.GGPaymentBuilder builder = new GGPayment.GGPaymentBuilder();
		builder.setAppId(appId).setBuyerId(GGLoginSession.getCurrentSession().getTokenValue().getOpenId())
		.setToken(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken())
		.setServerId(0)
		.setRoleId(0)
		.setPlatform(GGLoginSession.getCurrentSession().getPlatform())
		.setVirtualCurrencyName("Diamond");

		Log.d("Unity", "Try processPayment()");

		GGAndroidPaymentPlatform.processPayment(activity, builder.build(), processPaymentCallback, BEETALK_PAYMENT_REQUEST_CODE);
	}

	/**
	 * Uses initializeForBind and the SDK's bind request code instead of a normal login. The result
	 * reaches bindBeeTalkCallback and is reported as OnBeeTalkBound.
	 */
	public void bindBeeTalk() {
		GGLoginSession session = new GGLoginSession.Builder(activity)
		.setApplicationId(appId)
		.setApplicationKey(appKey)
		.setAuthMode(AuthMode.LEGACY_ENABLED)
		.setSessionProvider(SessionProvider.BEETALK)
		.setRequestCode(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE)
		.build();

		GGPlatform.initializeForBind(session);
		GGPlatform.GGGetSessionForBind(activity, bindBeeTalkCallback);
	}

	/**
	 * Sets the flag as facebookLogin does; bindFacebookCallback clears it.
	 */
	public void bindFacebook() {
		isFacebookLogin = true;

		GGLoginSession session = new GGLoginSession.Builder(activity)
		.setApplicationId(appId)
		.setApplicationKey(appKey)
		.setAuthMode(AuthMode.LEGACY_ENABLED)
		.setSessionProvider(SessionProvider.FACEBOOK)
		.setRequestCode(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE)
		.build();

		GGPlatform.initializeForBind(session);
		GGPlatform.GGGetSessionForBind(activity, bindFacebookCallback);
	}

	public String getDeviceId() {
		return GGPlatform.GGGetDeviceID(activity);
	}

	public void resetGuest() {
		GGPlatform.GGResetGuest(activity);
	}
	
	/**
	 * Opens the market listing for the com.beetalk package. loginCallback calls it when the error
	 * code is APP_NOT_INSTALLED.
	 */
	void beeTalkLaunchStore() {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beetalk"));
		activity.startActivity(intent);
	}
	
	/**
	 * Success is true only when ex is null and the status is TOKEN_AVAILABLE. SessionStatus is
	 * always included. ErrorCode is added for CLOSED, CLOSED_WITH_ERROR and INSPECTION_WITH_ERROR.
	 * Any other status, or a non-null ex, which is only logged, gives just the status and Success
	 * false.
	 */
	private String SerializeLoginSession(GGLoginSession session, Exception ex) {
		SessionStatus state = session.getSessionStatus();

		boolean success = false;

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("SessionStatus", state.getValue());

		if( ex == null ) {
			if( state == SessionStatus.TOKEN_AVAILABLE) {
				success = true;

				data.put("Id", session.getOpenId());
				data.put("AccessToken", session.getTokenValue().getAuthToken());

			} else if(state == SessionStatus.CLOSED || state == SessionStatus.CLOSED_WITH_ERROR) {
				data.put("ErrorCode", session.getErrorCode());
			} else if (state == SessionStatus.INSPECTION_WITH_ERROR) {
				data.put("ErrorCode", session.getErrorCode());
			}

		} else {
			Log.d("Unity", "Error : " + ex.toString());
		}

		data.put("Success", success);

		Gson gson = new Gson();

		String str = gson.toJson(data);

		return str;			
	}
	
	/**
	 * OPENING is skipped, so Unity gets a reply only once a status other than OPENING arrives.
	 * When the SDK reports the app is missing, the store opens and the failure is still sent to
	 * OnBeeTalkLogged.
	 */
	final SessionCallback loginCallback = new SessionCallback()
	{	     
		public void onSessionProcessed(GGLoginSession session, Exception ex)
		{
			Log.d("Unity", "Try BeeTalk Login : " + session.getSessionStatus());

			SessionStatus state = session.getSessionStatus();
			if( state != SessionStatus.OPENING ) {
				if ((session.getErrorCode() == GGErrorCode.APP_NOT_INSTALLED.getCode()))
				{
					beeTalkLaunchStore();
				}

				String str = SerializeLoginSession(session, ex);

				UnityPlayer.UnitySendMessage("BeeTalkListener", "OnBeeTalkLogged", str);
			}
		}
	};
	
	/**
	 * Clears isFacebookLogin once a status other than OPENING arrives, before replying to
	 * OnFacebookLogged.
	 */
	final SessionCallback facebookLoginCallback = new SessionCallback()
	{	     
		public void onSessionProcessed(GGLoginSession session, Exception ex)
		{
			Log.d("Unity", "Try Facebook Login : " + session.getSessionStatus());

			SessionStatus state = session.getSessionStatus();
			if( state != SessionStatus.OPENING ) {
				isFacebookLogin = false;

				String str = SerializeLoginSession(session, ex);

				UnityPlayer.UnitySendMessage("BeeTalkListener", "OnFacebookLogged", str);
			}
		}
	};
	
	/**
	 * For error code 2017 the token provider value is logged as well; the reply to OnGuestLogged
	 * is the same either way.
	 */
	final SessionCallback guestLoginCallback = new SessionCallback()
	{	     
		public void onSessionProcessed(GGLoginSession session, Exception ex)
		{
			Log.d("Unity", "Try Guest Login : " + session.getSessionStatus());

			SessionStatus state = session.getSessionStatus();
			if( state != SessionStatus.OPENING ) {
				if (session.getErrorCode() == 2017) {
					Log.d("Unity", "Guest Login Session TokenProvider Value : " + session.getTokenValue().getTokenProvider().getValue());
				}

				String str = SerializeLoginSession(session, ex);

				UnityPlayer.UnitySendMessage("BeeTalkListener", "OnGuestLogged", str);
			}
		}
	};

	/**
	 * Shared callback instances. The load methods set their isBinding fields before each request,
	 * so overlapping requests of one kind share a single flag.
	 */
	final UserInfoCallbackEx loadUserInfoCallback = new UserInfoCallbackEx();
	final UserFriendIDListCallbackEx loadFriendIdsCallback = new UserFriendIDListCallbackEx();
	final UserAppFriendIDListCallbackEx loadAppFriendIdsCallback = new UserAppFriendIDListCallbackEx();
	final FriendInfoCallbackEx loadFriendInfoesCallback = new FriendInfoCallbackEx();
	/**
	 * Reports only success, or failure with the flag as ErrorCode, to OnGameToSessionSent.
	 */
	final GGPluginCallback<PluginResult> sendGameToSessionCallback = new GGPluginCallback<PluginResult>() {
		@Override
		public void onPluginResult(PluginResult result) {
			Map<String, Object> data = new HashMap<String, Object>();

			if( result.flag == GGErrorCode.SUCCESS.getCode() ) {
				data.put("Success", true);
			} else {
				data.put("Success", false);
				data.put("ErrorCode", result.flag);
			}

			Gson gson = new Gson();

			String str = gson.toJson(data);

			UnityPlayer.UnitySendMessage("BeeTalkListener", "OnGameToSessionSent", str);			
		}	
	};
	/**
	 * Logs the SDK message and flag, then replies to OnToGameFriendsSent in the same shape as the
	 * share callback.
	 */
	final GGPluginCallback<PluginResult> sendToGameFriendsCallback = new GGPluginCallback<PluginResult>() {
		@Override
		public void onPluginResult(PluginResult result) {
			
			Log.d("Unity", "Received to beeTalkSendToGameFriends() : " + result.message + " / " +  result.flag);
			
			Map<String, Object> data = new HashMap<String, Object>();

			if( result.flag == GGErrorCode.SUCCESS.getCode() ) {
				data.put("Success", true);
			} else {
				data.put("Success", false);
				data.put("ErrorCode", result.flag);
			}

			Gson gson = new Gson();

			String str = gson.toJson(data);

			UnityPlayer.UnitySendMessage("BeeTalkListener", "OnToGameFriendsSent", str);			
		}	
	};
	/**
	 * Any status whose value is at or above CLOSED_WITH_ERROR's counts as failure and sends only
	 * Success false, with the exception logged. Every status valued below it takes the success
	 * branch, which sends the points as a string, the transaction id and the buyer's open id from
	 * the current session.
	 */
	final GGPayResponseCallback processPaymentCallback = new GGPayResponseCallback()
	{

		@Override
		public void onPaymentProcessed(TransactionStatus status, Exception ex, TransactionInfo result) {
			Log.d("Unity", "onPaymentProcessed Status : " + status);
			Map<String, Object> data = new HashMap<String, Object>();

			if (status.getValue() >= TransactionStatus.CLOSED_WITH_ERROR.getValue()) {
				Log.d("Unity", "beeTalkProcessPaymentCallback() : " + ex);
				data.put("Success", false);

			} else {
				data.put("Success", true);
				data.put("Points", result.getAppPoints().toString());
				data.put("TransactionId", result.getTransactionId());
				data.put("BuyerId", GGLoginSession.getCurrentSession().getTokenValue().getOpenId());
			}

			Gson gson = new Gson();

			String str = gson.toJson(data);

			UnityPlayer.UnitySendMessage("BeeTalkListener", "OnPurchased", str);	

		}

	};
	/**
	 * Replies to OnBeeTalkBound once a status other than OPENING arrives, using the same
	 * serializer as login.
	 */
	final SessionCallback bindBeeTalkCallback = new SessionCallback()
	{	     
		public void onSessionProcessed(GGLoginSession session, Exception ex)
		{
			Log.d("Unity", "Bind Guest To BeeTalk : " + session.getSessionStatus());

			SessionStatus state = session.getSessionStatus();
			if( state != SessionStatus.OPENING ) {
				String str = SerializeLoginSession(session, ex);
				UnityPlayer.UnitySendMessage("BeeTalkListener", "OnBeeTalkBound", str);
			}
		}
	};
	/**
	 * Clears isFacebookLogin, which bindFacebook set, before replying to OnFacebookBound.
	 */
	final SessionCallback bindFacebookCallback = new SessionCallback()
	{	     
		public void onSessionProcessed(GGLoginSession session, Exception ex)
		{
			Log.d("Unity", "Bind Guest To Facebook : " + session.getSessionStatus());

			SessionStatus state = session.getSessionStatus();
			if( state != SessionStatus.OPENING ) {
				isFacebookLogin = false;

				String str = SerializeLoginSession(session, ex);

				UnityPlayer.UnitySendMessage("BeeTalkListener", "OnFacebookBound", str);
			}
		}
	};	
}
