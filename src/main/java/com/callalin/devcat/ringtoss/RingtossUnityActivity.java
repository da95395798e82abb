/*
 * Unity player activity that also bridges Unity to the BeeTalk, payment, Facebook, Twitter and
 * NPAccount integrations. onCreate saves the instance in a static field. The static beeTalk
 * methods forward to the BeeTalk singleton and use that instance as their context, so they need
 * onCreate to have run. onActivityResult sends each result to a handler chosen by request code.
 * The push-state callbacks log events, and the BeePost registration result is sent to the Unity
 * object "BeeTalkListener" as JSON.
 */
package com.callalin.devcat.ringtoss;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.SDKConstants;
import com.facebook.Session;
import com.ixtefen.android.PushNotificationStateListener;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccountForUnity;

@SuppressLint("NewApi") 
public class RingtossUnityActivity extends UnityPlayerActivity implements PushNotificationStateListener 
{
	/**
	 * The most recently created activity, or null before the first onCreate.
	 */
	private static RingtossUnityActivity inst = null;
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inst = this;
	}

	public static RingtossUnityActivity GetInstance() {
		return inst;
	}

	protected void onActivityResult(int requestCode, int responseCode, Intent data) 
	{
		// BeeTalk login and bind-session results go to GGPlatform. Payment results go to the
		// payment platform. The Facebook authorize code is handled separately below.
		if(requestCode == BeeTalk.BEETALK_REQUEST_CODE || requestCode == SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE) {
			GGPlatform.handleActivityResult(this, requestCode, responseCode, data);
		}
		else if (requestCode == BeeTalk.BEETALK_PAYMENT_REQUEST_CODE){
			GGAndroidPaymentPlatform.onActivityResult(data);
		}
		else if(requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) 
		{
			// The Facebook authorize code is shared, so this flag decides the owner. It is cleared
			// after use so later authorize results fall through to NPAccount.
			if (BeeTalk.getInstance().getIsFacebookLogin()) {
				GGPlatform.handleActivityResult(this, requestCode, responseCode, data);
				BeeTalk.getInstance().setIsFacebookLogin(false);
			}
			else {
				// Results not claimed by BeeTalk reach the superclass first and then NPAccount.
				super.onActivityResult(requestCode, responseCode, data);
				NPAccountForUnity.getInstance(this).onActivityResult(this,requestCode,responseCode,data);
			}
		}
		else {
			super.onActivityResult(requestCode, responseCode, data);
			NPAccountForUnity.getInstance(this).onActivityResult(this,requestCode,responseCode,data);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);

		// Each new intent delivered to the running activity is handed to the Twitter singleton.
		Twitter.getInstance().SetIntent(intent);
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	}
	
	public static void beeTalkInit(String appID, String appKey, boolean isTest) {
		// Passes the saved instance as the context, so this fails if called before onCreate.
		BeeTalk.getInstance().init(inst, appID, appKey, isTest);
	}
	
	public static void beeTalkInitBeePost(final String appId, final String appKey, final String tags) {
	  // Posts the BeePost setup to the UI thread, so this method returns before the setup runs.
	  inst.runOnUiThread(new Runnable() {
      
      @Override
      public void run() {
        BeeTalk.getInstance().initBeePost(appId, appKey, tags);       
      }
    });
	}
	
	public static void beeTalkLogin() {
		BeeTalk.getInstance().beeTalkLogin();
	}
	
	public static void beeTalkFacebookLogin() {
		BeeTalk.getInstance().facebookLogin();
	}
	
	public static void beeTalkGuestLogin() {
		BeeTalk.getInstance().guestLogin();
	}
	
	public static boolean beeTalkIsValidSession() {
		return BeeTalk.getInstance().isValidSession();
	}
	
	public static void beeTalkLogout() {
		BeeTalk.getInstance().logout();
	}
	
	public static String beeTalkGetLoggedInfoes() {
		return BeeTalk.getInstance().getLoggedInfoes();
	}
	
	public static void beeTalkLoadUserInfo(boolean binding) {
		BeeTalk.getInstance().loadUserInfo(binding);
	}
	
	public static void beeTalkLoadAppFriendIds(boolean binding) {
		BeeTalk.getInstance().loadAppFriendIds(binding);
	}
	
	public static void beeTalkLoadFriendIds(boolean binding) {
		BeeTalk.getInstance().loadFriendIds(binding);
	}
	
	public static void beeTalkLoadFriendInfoes(String[] ids, boolean binding) {
		BeeTalk.getInstance().loadFriendInfoes(ids, binding);
	}
	
	public static void beeTalkSendGameToSession(String linkText, String messageText) {
		BeeTalk.getInstance().sendGameToSession(linkText, messageText);
	}
	
	public static void beeTalkSendToGameFriends(String[] ids, String linkText, String messageText, String imageUrl) {
		BeeTalk.getInstance().sendToGameFriends(ids, linkText, messageText, imageUrl);
	}
	
	public static void beeTalkInitPayment() {
		BeeTalk.getInstance().initPayment();
	}
	
	public static void beeTalkProcessPayment() {
		BeeTalk.getInstance().processPayment();
	}
	
	public static void beeTalkBind() {
		BeeTalk.getInstance().bindBeeTalk();
	}
	
	public static void beeTalkBindFacebook() {
		BeeTalk.getInstance().bindFacebook();
	}
	
	public static String beeTalkGetDeviceId() {
		return BeeTalk.getInstance().getDeviceId();
	}
	
	public static void beeTalkResetGuest() {
		BeeTalk.getInstance().resetGuest();
	}

	@Override
	public void onRegistered(String regID) {	
	    Log.d("Unity", "PushNotificationStateListener - onRegistered() : " + regID);
	}
	
	// called when registration with the BeeTalk platform completes; reports the result to Unity
	@Override
	public void onRegisteredWithPlatform(String errorMessage) {
	  Log.d("Unity", "PushNotificationStateListener - onRegisteredWithPlatform() : " + errorMessage);
	  Map<String,Object> callbackStatus = new HashMap<String,Object>();
	  // A null or empty message counts as success. The JSON is {"Success":true}, or for example
	  // {"Success":false,"Error":"timeout"}.
	  if (errorMessage != null && !errorMessage.isEmpty())
	  {
	    callbackStatus.put("Success", false);
	    callbackStatus.put("Error", errorMessage);
	  }
	  else
	  {
	    callbackStatus.put("Success", true);
	  }

	  Gson gson = new Gson();
	  String json = gson.toJson(callbackStatus);
	  // Delivers the JSON to the OnBeePostRegistered method of the Unity object "BeeTalkListener".
	  UnityPlayer.UnitySendMessage("BeeTalkListener", "OnBeePostRegistered", json);
	}

	@Override
	public void onUnRegisteredWithPlatform() {
		Log.d("Unity", "PushNotificationStateListener - onUnRegisteredWithPlatform()");
	}

	@Override
	public void onUnregistered() {
		Log.d("Unity", "PushNotificationStateListener - onUnregistered()");
	}
}
