/*
 * Tests the static bridge Unity calls on RingtossUnityActivity. Each call either returns a value
 * directly or answers with a line printed to System.out; setUp sends that output into a buffer,
 * and replies parses it back into JSON. Flows that open another app are finished by answer, which
 * hands the activity a result for its pending startActivityForResult, so tests can check request
 * codes and extras. setUp passes the account fixture's path in a system property, builds the
 * activity, initialises the test environment and logs out.
 */
package com.callalin.devcat.ringtoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.beetalk.sdk.GGLoginSession.SessionProvider;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.SessionStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtefen.pay.android.GGErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccountForUnity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The BeeTalk calls, driven through RingtossUnityActivity's statics as Unity calls them; replies are the
 * printed UnitySendMessage lines. Accounts come from beetalk-accounts.json.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtossUnityActivityTest {
	/**
	 * Collects everything printed during a test; replies reads it and then empties it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The real System.out, put back in tearDown so output after the test prints normally.
	 */
	private PrintStream saved;
	private RingtossUnityActivity activity;

	@Before
	public void setUp() throws Exception {
		// The property takes a file path, so the classpath resource is turned into a File through
		// its URI.
		System.setProperty("beetalk.sdk.data", new File(getClass().getResource("/beetalk-accounts.json").toURI()).getPath());
		saved = System.out;
		// From here on, replies printed by the bridge land in out.
		System.setOut(new PrintStream(out, true));
		activity = Robolectric.buildActivity(RingtossUnityActivity.class).setup().get();
		// The third argument true selects the environment the login intent reports as "TEST"; the
		// Facebook test re-inits with false and gets "PRODUCTION".
		RingtossUnityActivity.beeTalkInit("7001", "k7001", true);
		// Starts each test logged out; the guest test shows that beeTalkIsValidSession is false
		// after beeTalkLogout.
		RingtossUnityActivity.beeTalkLogout();
	}

	@After
	public void tearDown() {
		System.setOut(saved);
	}

	/** The replies to method since the last look, as JSON. */
	private List<JsonObject> replies(String method) {
		// Lines have the form UnitySendMessage(BeeTalkListener, OnGuestLogged, {"Success":true}).
		// The prefix fixes the object and the method, and cutting the last character drops the
		// closing parenthesis, leaving {"Success":true}.
		String prefix = "UnitySendMessage(BeeTalkListener, " + method + ", ";
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (String line : out.toString().split("\n")) {
			if (line.startsWith(prefix)) {
				found.add(JsonParser.parseString(line.substring(prefix.length(), line.length() - 1)).getAsJsonObject());
			}
		}
		// Resetting drops the lines of every method, not only this one, so each later check sees
		// only output since the last replies call.
		out.reset();
		return found;
	}

	private JsonObject reply(String method) {
		List<JsonObject> found = replies(method);
		// Exactly one reply is expected; none or several fails, with the method name as the
		// message.
		assertEquals(method, 1, found.size());
		return found.get(0);
	}

	/**
	 * Registers a package named com.beetalk so login sees the app as installed; without it, login
	 * opens the store page instead.
	 */
	private void installBeeTalk() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.beetalk";
		info.versionName = "3.1";
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** Answers the flow the game started for result, as the other app would, and returns its request. */
	private IntentForResult answer(int resultCode, String account) {
		// Takes the pending for-result start and clears the record of started activities, so later
		// getNextStartedActivity calls do not return it.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).clearNextStartedActivities();
		// A null account sends no data intent, as a cancelled flow would; otherwise the id travels
		// in the account extra.
		shadowOf(activity).receiveResult(started.intent, resultCode, account == null ? null : new Intent().putExtra("account", account));
		// Idling runs any work the result posted to the main looper, so its reply is printed
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	@Test
	public void guestLoginKeepsTheGuestUntilReset() {
		RingtossUnityActivity.beeTalkGuestLogin();
		// Guest login needs no other app and replies at once.
		JsonObject logged = reply("OnGuestLogged");
		assertTrue(logged.get("Success").getAsBoolean());
		assertEquals(SessionStatus.TOKEN_AVAILABLE.getValue(), logged.get("SessionStatus").getAsInt());
		String guest = logged.get("Id").getAsString();
		assertTrue(RingtossUnityActivity.beeTalkIsValidSession());
		JsonObject info = JsonParser.parseString(RingtossUnityActivity.beeTalkGetLoggedInfoes()).getAsJsonObject();
		assertEquals(guest, info.get("Id").getAsString());
		assertEquals(logged.get("AccessToken").getAsString(), info.get("SessionToken").getAsString());
		assertEquals(SessionProvider.GUEST.getValue(), info.get("Provider").getAsInt());
		// Expire is in seconds and is compared with now in seconds, so the session must end later
		// than now.
		assertTrue(Long.parseLong(info.get("Expire").getAsString()) > System.currentTimeMillis() / 1000);

		// A second guest login keeps the same guest id but issues a new access token.
		RingtossUnityActivity.beeTalkGuestLogin();
		JsonObject again = reply("OnGuestLogged");
		assertEquals(guest, again.get("Id").getAsString());
		assertNotEquals(logged.get("AccessToken"), again.get("AccessToken"));

		// Resetting the guest ends the session, and the next guest login gets a different id.
		RingtossUnityActivity.beeTalkResetGuest();
		assertFalse(RingtossUnityActivity.beeTalkIsValidSession());
		RingtossUnityActivity.beeTalkGuestLogin();
		assertNotEquals(guest, reply("OnGuestLogged").get("Id").getAsString());

		RingtossUnityActivity.beeTalkLogout();
		assertFalse(RingtossUnityActivity.beeTalkIsValidSession());
		// With no session, the logged info is only Success false.
		assertEquals("{\"Success\":false}", RingtossUnityActivity.beeTalkGetLoggedInfoes());
	}

	@Test
	public void beeTalkLoginWithoutTheAppOpensTheStore() {
		// The app is not installed here, so login starts the store page for com.beetalk and fails
		// at once with APP_NOT_INSTALLED and CLOSED_WITH_ERROR.
		RingtossUnityActivity.beeTalkLogin();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.beetalk", store.getDataString());
		JsonObject logged = reply("OnBeeTalkLogged");
		assertFalse(logged.get("Success").getAsBoolean());
		assertEquals(GGErrorCode.APP_NOT_INSTALLED.getCode(), logged.get("ErrorCode").getAsInt());
		assertEquals(SessionStatus.CLOSED_WITH_ERROR.getValue(), logged.get("SessionStatus").getAsInt());
		assertFalse(RingtossUnityActivity.beeTalkIsValidSession());
	}

	@Test
	public void beeTalkLoginThroughTheAppThenFriendsAndSharing() {
		installBeeTalk();
		RingtossUnityActivity.beeTalkLogin();
		// No reply before the other app answers; the result arrives only through answer.
		assertTrue(replies("OnBeeTalkLogged").isEmpty());
		IntentForResult started = answer(Activity.RESULT_OK, "bt-mina");
		// The request went out with the library's login request code, addressed to com.beetalk, in
		// the test environment chosen in setUp.
		assertEquals(BeeTalk.BEETALK_REQUEST_CODE, started.requestCode);
		assertEquals("com.beetalk", started.intent.getPackage());
		assertEquals("TEST", started.intent.getStringExtra("environment"));
		JsonObject logged = reply("OnBeeTalkLogged");
		assertTrue(logged.get("Success").getAsBoolean());
		assertEquals("bt-mina", logged.get("Id").getAsString());

		// The boolean argument comes back as IsBinding: false here, true for friend ids below, and
		// true in the no-session test.
		RingtossUnityActivity.beeTalkLoadUserInfo(false);
		JsonObject user = reply("OnUserInfoLoaded");
		assertEquals("Mina", user.get("Nickname").getAsString());
		assertEquals("http://img.test/mina.png", user.get("ImageUrl").getAsString());
		assertEquals(SessionProvider.BEETALK.getValue(), user.get("Provider").getAsInt());
		assertFalse(user.get("IsBinding").getAsBoolean());

		RingtossUnityActivity.beeTalkLoadFriendIds(true);
		JsonObject ids = reply("OnFriendIdsLoaded");
		// All of bt-mina's friends in fixture order; the app-friend list below holds only bt-joon.
		assertEquals("[\"bt-joon\",\"bt-hana\"]", ids.get("Ids").toString());
		assertTrue(ids.get("IsBinding").getAsBoolean());
		RingtossUnityActivity.beeTalkLoadAppFriendIds(false);
		assertEquals("[\"bt-joon\"]", reply("OnAppFriendIdsLoaded").get("Ids").toString());

		// Infos come back in the order the ids were asked for, bt-hana first.
		RingtossUnityActivity.beeTalkLoadFriendInfoes(new String[] { "bt-hana", "bt-joon" }, false);
		JsonObject infoes = reply("OnFriendInfoesLoaded");
		assertEquals(2, infoes.getAsJsonArray("FriendInfoes").size());
		assertEquals("Hana", infoes.getAsJsonArray("FriendInfoes").get(0).getAsJsonObject().get("Nickname").getAsString());
		assertEquals("bt-joon", infoes.getAsJsonArray("FriendInfoes").get(1).getAsJsonObject().get("Id").getAsString());

		// Sharing to a session both replies success and starts an ACTION_SEND intent carrying the
		// title.
		RingtossUnityActivity.beeTalkSendGameToSession("Ring toss", "Beat my score");
		assertTrue(reply("OnGameToSessionSent").get("Success").getAsBoolean());
		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Ring toss", shared.getStringExtra(Intent.EXTRA_TITLE));

		// Sending to bt-joon alone succeeds; adding bt-hana, who is not in the app-friend list,
		// makes the whole send fail.
		RingtossUnityActivity.beeTalkSendToGameFriends(new String[] { "bt-joon" }, "Ring toss", "Join me", "");
		assertTrue(reply("OnToGameFriendsSent").get("Success").getAsBoolean());
		RingtossUnityActivity.beeTalkSendToGameFriends(new String[] { "bt-joon", "bt-hana" }, "Ring toss", "Join me", "");
		assertFalse(reply("OnToGameFriendsSent").get("Success").getAsBoolean());
	}

	@Test
	public void beeTalkLoginCancelledOrForAnUnknownAccountFails() {
		installBeeTalk();
		RingtossUnityActivity.beeTalkLogin();
		// A cancelled flow ends CLOSED, not CLOSED_WITH_ERROR, and still reports LOGIN_FAILED.
		answer(Activity.RESULT_CANCELED, null);
		JsonObject cancelled = reply("OnBeeTalkLogged");
		assertFalse(cancelled.get("Success").getAsBoolean());
		assertEquals(SessionStatus.CLOSED.getValue(), cancelled.get("SessionStatus").getAsInt());
		assertEquals(GGErrorCode.LOGIN_FAILED.getCode(), cancelled.get("ErrorCode").getAsInt());

		RingtossUnityActivity.beeTalkLogin();
		// An id missing from the fixture is answered RESULT_OK by the app, yet the login ends
		// CLOSED_WITH_ERROR with no session.
		answer(Activity.RESULT_OK, "bt-nobody");
		assertEquals(SessionStatus.CLOSED_WITH_ERROR.getValue(), reply("OnBeeTalkLogged").get("SessionStatus").getAsInt());
		assertFalse(RingtossUnityActivity.beeTalkIsValidSession());
	}

	@Test
	public void facebookLoginFinishesThroughOnActivityResult() {
		// Re-initialising with false gives the production environment checked below.
		RingtossUnityActivity.beeTalkInit("7001", "k7001", false);
		RingtossUnityActivity.beeTalkFacebookLogin();
		IntentForResult started = answer(Activity.RESULT_OK, "fb-100");
		// Facebook login uses its own request code, not BEETALK_REQUEST_CODE.
		assertEquals(64206, started.requestCode);
		assertEquals("PRODUCTION", started.intent.getStringExtra("environment"));
		JsonObject logged = reply("OnFacebookLogged");
		assertTrue(logged.get("Success").getAsBoolean());
		assertEquals("fb-100", logged.get("Id").getAsString());
		// The Facebook-login flag is not left set once the result has been handled.
		assertFalse(BeeTalk.getInstance().getIsFacebookLogin());

		// sharing to a session needs a BeeTalk session: nothing is sent
		RingtossUnityActivity.beeTalkSendGameToSession("Ring toss", "Beat my score");
		assertTrue(replies("OnGameToSessionSent").isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void userInfoWithoutSessionFails() {
		// Without a session, the call fails with LOGIN_FAILED and still echoes IsBinding.
		RingtossUnityActivity.beeTalkLoadUserInfo(true);
		JsonObject user = reply("OnUserInfoLoaded");
		assertFalse(user.get("Success").getAsBoolean());
		assertEquals(GGErrorCode.LOGIN_FAILED.getCode(), user.get("ErrorCode").getAsInt());
		assertTrue(user.get("IsBinding").getAsBoolean());
	}

	@Test
	public void paymentIsAnsweredUnpaid() {
		// Payment runs on a guest session; the guest reply is read here only so it leaves the
		// buffer.
		RingtossUnityActivity.beeTalkGuestLogin();
		reply("OnGuestLogged");
		RingtossUnityActivity.beeTalkInitPayment();
		RingtossUnityActivity.beeTalkProcessPayment();
		// Processing a payment replies nothing until the payment flow comes back.
		assertTrue(replies("OnPurchased").isEmpty());
		IntentForResult started = answer(Activity.RESULT_OK, "bt-joon");
		assertEquals(BeeTalk.BEETALK_PAYMENT_REQUEST_CODE, started.requestCode);
		// Even an OK result with an account is answered with Success false and no other field.
		assertEquals("{\"Success\":false}", reply("OnPurchased").toString());

		// a cancelled payment comes back with no exception
		RingtossUnityActivity.beeTalkProcessPayment();
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("{\"Success\":false}", reply("OnPurchased").toString());
	}

	@Test
	public void bindKeepsTheGuestIdAndNeedsAGuestSession() {
		installBeeTalk();
		RingtossUnityActivity.beeTalkGuestLogin();
		String guest = reply("OnGuestLogged").get("Id").getAsString();
		// Binding needs the installed app and a guest session, and it uses the SDK's bind request
		// code.
		RingtossUnityActivity.beeTalkBind();
		IntentForResult started = answer(Activity.RESULT_OK, "bt-joon");
		assertEquals(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE, started.requestCode);
		JsonObject bound = reply("OnBeeTalkBound");
		assertTrue(bound.get("Success").getAsBoolean());
		// The bound account keeps the guest's id while its provider becomes BEETALK.
		assertEquals(guest, bound.get("Id").getAsString());
		JsonObject info = JsonParser.parseString(RingtossUnityActivity.beeTalkGetLoggedInfoes()).getAsJsonObject();
		assertEquals(SessionProvider.BEETALK.getValue(), info.get("Provider").getAsInt());

		// Once bound, the session is no longer a guest one, so Facebook binding is refused with
		// LOGIN_FAILED.
		RingtossUnityActivity.beeTalkBindFacebook();
		JsonObject refused = reply("OnFacebookBound");
		assertFalse(refused.get("Success").getAsBoolean());
		assertEquals(GGErrorCode.LOGIN_FAILED.getCode(), refused.get("ErrorCode").getAsInt());

		// a friend's list now shows the bound account by the guest's id
		RingtossUnityActivity.beeTalkLogout();
		RingtossUnityActivity.beeTalkLogin();
		answer(Activity.RESULT_OK, "bt-mina");
		RingtossUnityActivity.beeTalkLoadAppFriendIds(false);
		// bt-mina's app-friend list now shows the guest's id where the app-login test shows
		// bt-joon.
		assertEquals("[\"" + guest + "\"]", reply("OnAppFriendIdsLoaded").get("Ids").toString());
	}

	@Test
	public void beePostRegistersOrSaysWhyNot() {
		// With both ids given, registration answers only Success true.
		RingtossUnityActivity.beeTalkInitBeePost("7001", "k7001", "news");
		assertEquals("{\"Success\":true}", reply("OnBeePostRegistered").toString());
		// An empty key is refused with an Error text that mentions the app key.
		RingtossUnityActivity.beeTalkInitBeePost("7001", "", "news");
		JsonObject refused = reply("OnBeePostRegistered");
		assertFalse(refused.get("Success").getAsBoolean());
		assertTrue(refused.get("Error").getAsString().contains("app key"));
	}

	@Test
	public void deviceIdIsTheDevices() {
		// Whatever is stored as ANDROID_ID in secure settings comes back unchanged.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed0a11d0e5");
		assertEquals("5eed0a11d0e5", RingtossUnityActivity.beeTalkGetDeviceId());
	}

	@Test
	public void otherResultsGoToTheAccountLibrary() {
		// The account library starts its own flow with a different request code. A cancel reaching
		// the activity is passed on to it, and it replies to the NPAccount object with errorCode
		// -1.
		NPAccountForUnity.getInstance(activity).ExecuteMethod(activity, "getNexonSN", "");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(38935, started.requestCode);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// Nothing reset out here, so contains checks every line printed so far.
		assertTrue(out.toString().contains("UnitySendMessage(NPAccount, OnResult, {\"errorCode\":-1,"));

		// a Facebook login that is not BeeTalk's is the account library's
		NPAccountForUnity.getInstance(activity).ExecuteMethod(activity, "login", "[101]");
		// login with [101], LOGIN_TYPE_FACEBOOK, starts the same request code as the bridge's
		// Facebook login. Yet the cancel is answered by the account library with npsn 0 and
		// errorCode 10006, not through OnFacebookLogged.
		started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(64206, started.requestCode);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// out still holds the first reply, since nothing reset it, so contains finds the second
		// among both.
		assertTrue(out.toString().contains("UnitySendMessage(NPAccount, OnResult, {\"npsn\":0,\"errorCode\":10006,"));
	}
}
