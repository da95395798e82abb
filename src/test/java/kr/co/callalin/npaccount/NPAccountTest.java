/*
 * Drives NPAccountForUnity.ExecuteMethod for login types, user info, friends, unregistering, init,
 * push and sharing, and parses each OnResult reply printed to a captured System.out as JSON.
 * call() counts the replies before a request and waits on the main looper for the next one, so
 * requests go one at a time. Dialog and activity logins instead answer a shown AlertDialog or feed
 * onActivityResult before waiting. Each reply carries an errorCode, zero on success, and a
 * requestTag for the kind of request, which assertOk checks together.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nhn.android.naverlogin.OAuthLogin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.sns.NPNaverChannel;
import npaserver.NPAServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The account library as Unity calls it: NPAccountForUnity.ExecuteMethod with the server
 * stand-in running, checking the "OnResult" replies.
 */
@RunWith(RobolectricTestRunner.class)
public class NPAccountTest {
	/**
	 * Only OnResult replies are collected; replies() ignores other Unity messages.
	 */
	private static final String REPLY = "UnitySendMessage(NPAccount, OnResult, ";

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;
	private NPAServer server;
	private Activity activity;
	private NPAccountForUnity unity;

	@Before
	public void setUp() throws Exception {
		// Every singleton that holds login state, including the Naver channel, is cleared and the
		// Facebook active session is dropped, so each test starts signed out.
		Singletons.reset(NPAccount.class, NPPrefCtl.class, NPCommonPrefCtl.class, NPAccountForUnity.class, NPNaverChannel.class);
		Session.setActiveSession(null);
		stdout = System.out;
		System.setOut(new PrintStream(out, true));
		server = NPAServer.start(18360, "src/test/resources/npaserver/account-data.json");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The guest login's subID is this ANDROID_ID, as the guest login test asserts.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		unity = NPAccountForUnity.getInstance(activity);
	}

	@After
	public void tearDown() {
		server.stop();
		System.setOut(stdout);
	}

	@Test
	public void guestLoginThenLoginTypeAndUserInfo() {
		JsonObject login = call("login", "[9999]");
		assertOk(login, 3);
		assertTrue(login.get("npsn").getAsLong() > 0);
		assertEquals(9999, call("getLoginType", "").getAsJsonObject("result").get("loginType").getAsInt());
		JsonObject info = call("getUserInfo", "");
		assertOk(info, 10);
		assertEquals(login.get("npsn").getAsLong(), info.getAsJsonObject("result").get("npsn").getAsLong());
		assertEquals(9999, info.getAsJsonObject("result").get("memType").getAsInt());
		assertEquals("device-1", info.getAsJsonObject("result").get("subID").getAsString());
	}

	@Test
	public void accountLoginAsksIdAndPasswordAndChecksThem() {
		// Empty fields are refused before any request, with 10001, tag 1 and a message naming the
		// missing field; failed attempts leave login type 0.
		JsonObject empty = loginWithDialog("", "pw1");
		assertEquals(10001, empty.get("errorCode").getAsInt());
		assertEquals(1, empty.get("requestTag").getAsInt());
		assertEquals("Enter your ID.", empty.get("errorText").getAsString());
		assertEquals("Enter your password.", loginWithDialog("alice", "").get("errorText").getAsString());
		assertEquals(0, NPAccount.getInstance(activity).getLoginType());
		// A wrong password for a known ID gives 20003, and an unknown ID gives 20002.
		assertEquals(20003, loginWithDialog("alice", "wrong").get("errorCode").getAsInt());
		assertEquals(20002, loginWithDialog("nobody", "pw1").get("errorCode").getAsInt());
		assertOk(loginWithDialog("alice", "pw1"), 1);
		assertEquals(1, NPAccount.getInstance(activity).getLoginType());

		JsonObject friends = call("getFriends", "");
		assertOk(friends, 11);
		assertEquals(2, friends.getAsJsonArray("result").size());
		// Passing a member type (101, the type the Facebook login below uses) narrows the friends
		// list to that network.
		JsonArray facebookFriends = call("getFriends", "[101]").getAsJsonArray("result");
		assertEquals(1, facebookFriends.size());
		assertEquals("fb-100", facebookFriends.get(0).getAsJsonObject().get("subID").getAsString());
	}

	@Test
	public void facebookLoginFinishedThroughOnActivityResultThenUserInfoAndLogout() {
		int before = replies().size();
		unity.ExecuteMethod(activity, "login", "[101]");
		shadowOf(activity).getNextStartedActivityForResult();
		// The Facebook login finishes only through onActivityResult with its own request code; a
		// cancel reports 10006 once, and a second cancel adds no reply.
		unity.onActivityResult(activity, 64206, Activity.RESULT_CANCELED, null);
		assertEquals(10006, await(before + 1).get("errorCode").getAsInt());
		unity.onActivityResult(activity, 64206, Activity.RESULT_CANCELED, null);
		assertEquals(before + 1, replies().size());

		before = replies().size();
		unity.ExecuteMethod(activity, "login", "[101]");
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LoginActivity", screen.getComponent().getClassName());
		// A result under another request code belongs to some other request, so the login stays
		// pending and no reply is sent.
		unity.onActivityResult(activity, 4242, Activity.RESULT_CANCELED, null);
		assertEquals(before, replies().size());
		// The result extras carry the Facebook id and name, which later show up as subID and name
		// in the user info.
		Intent signedIn = new Intent().putExtra("id", "fb-100").putExtra("name", "Fay Book");
		unity.onActivityResult(activity, 64206, Activity.RESULT_OK, signedIn);
		JsonObject login = await(before + 1);
		assertOk(login, 2);

		JsonObject info = call("getUserInfo", "").getAsJsonObject("result");
		assertEquals(101, info.get("memType").getAsInt());
		assertEquals("Fay Book", info.get("name").getAsString());
		JsonObject fbInfo = info.getAsJsonObject("npsnUserInfo");
		assertEquals("fb-100", fbInfo.get("subID").getAsString());
		// The Facebook user info is nested under npsnUserInfo and shares the login's npsn.
		assertEquals(login.get("npsn").getAsLong(), fbInfo.get("npsn").getAsLong());

		assertOk(call("logout", ""), 12);
		assertEquals(0, NPAccount.getInstance(activity).getLoginType());
		assertNull(NPPrefCtl.getInstance().getFBSession());
		assertEquals(20001, call("getUserInfo", "").get("errorCode").getAsInt());
	}

	@Test
	public void naverAndKakaoLogins() throws Exception {
		assertOk(call("login", "[201]"), 4);
		// restart() rebuilds the singletons over the same preferences, so the Naver login has to
		// be restored from what was saved.
		restart();
		JsonObject naverUser = call("getUserInfo", "");
		assertOk(naverUser, 10);
		assertEquals(201, naverUser.getAsJsonObject("result").get("memType").getAsInt());
		// With the Naver channel signed out underneath NPAccount, getUserInfo gets 32004 rather
		// than 20001, still under tag 10; logging in again recovers.
		NPNaverChannel.getInstance().naverChannelLogout(activity);
		JsonObject refreshFailed = call("getUserInfo", "");
		assertEquals(32004, refreshFailed.get("errorCode").getAsInt());
		assertEquals(10, refreshFailed.get("requestTag").getAsInt());
		assertOk(call("login", "[201]"), 4);

		JsonObject kakao = call("loginForKakao", "[\"kakao-7\",\"kakao-token\"]");
		assertOk(kakao, 5);
		assertEquals(301, NPAccount.getInstance(activity).getLoginType());
		assertEquals("Kay", call("getUserInfo", "").getAsJsonObject("result").get("name").getAsString());
		// Kakao login returns tag 5 and login type 301; an empty second argument gives 20004.
		assertEquals(20004, call("loginForKakao", "[\"kakao-7\",\"\"]").get("errorCode").getAsInt());
	}

	@Test
	public void loginWithoutTypeUsesTheSavedOneOrAsks() {
		long npsn = call("login", "[9999]").get("npsn").getAsLong();
		// With no type given, login reuses the saved guest type and returns the same npsn.
		JsonObject again = call("login", "");
		assertOk(again, 3);
		assertEquals(npsn, again.get("npsn").getAsLong());

		assertOk(call("logout", ""), 12);
		int before = replies().size();
		// After logout no type is saved, so login asks with a dialog whose negative button, the
		// third choice, logs in as guest.
		unity.ExecuteMethod(activity, "login", "");
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Choose how to log in.", shadowOf(choice).getMessage().toString());
		assertEquals("Account", choice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Facebook", choice.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		JsonObject guest = await(before + 1);
		assertOk(guest, 3);
		assertEquals(npsn, guest.get("npsn").getAsLong());
	}

	@Test
	public void unregisterServiceRemovesTheAccount() {
		long npsn = call("login", "[9999]").get("npsn").getAsLong();
		// unregisterService answers with tag 13 and signs out; a second call fails with 20001, and
		// a new guest login gets a new npsn.
		assertOk(call("unregisterService", ""), 13);
		assertEquals(0, NPAccount.getInstance(activity).getLoginType());
		JsonObject info = call("getUserInfo", "");
		assertEquals(20001, info.get("errorCode").getAsInt());
		assertEquals(10, info.get("requestTag").getAsInt());
		assertEquals(20001, call("unregisterService", "").get("errorCode").getAsInt());
		assertNotEquals(npsn, call("login", "[9999]").get("npsn").getAsLong());
	}

	@Test
	public void initAccountKeepsTheServiceInfo() throws Exception {
		unity.ExecuteMethod(activity, "initAccount", "");
		NPCommonPrefCtl common = NPCommonPrefCtl.getInstance();
		// initAccount sends no reply that is awaited here; instead the test waits until the ending
		// banner list is kept in preferences.
		MainLooper.waitFor(() -> !common.getEndingBanner().isEmpty());
		JsonObject urls = JsonParser.parseString(common.getCustomerService()).getAsJsonObject();
		assertEquals("http://127.0.0.1:18360/faq", urls.get("faqURL").getAsString());
		// The ending banner list is kept on its own, not inside the customer service JSON.
		assertFalse(urls.has("endingBanner"));
		JsonArray banners = JsonParser.parseString(common.getEndingBanner()).getAsJsonObject().getAsJsonArray("bannerList");
		assertEquals("Play more", banners.get(0).getAsJsonObject().get("buttonText").getAsString());
	}

	@Test
	public void registerPushAfterGcmInit() throws Exception {
		call("login", "[9999]");
		// Before gcmInit there is no push id, so registerPush fails with 10003.
		assertEquals(10003, call("registerPush", "").get("errorCode").getAsInt());
		unity.ExecuteMethod(activity, "gcmInit", "[\"sender-1\"]");
		// gcmInit obtains the push id asynchronously, so registering must wait until it is kept.
		MainLooper.waitFor(() -> !NPPrefCtl.getInstance().getPushID().isEmpty());
		assertOk(call("registerPush", ""), 16);
		assertOk(call("unregisterPush", ""), 17);
		assertEquals(20004, call("unregisterPush", "").get("errorCode").getAsInt());
		// the registration id is the device's and outlasts a logout
		assertOk(call("logout", ""), 12);
		loginWithDialog("alice", "pw1");
		assertOk(call("registerPush", ""), 16);
	}

	@Test
	public void commonShareStartsTheChooser() {
		// The three arguments are subject, text and link; the text and link are joined with a
		// newline in the shared text.
		unity.ExecuteMethod(activity, "commonShare", "[\"Ring toss\",\"Beat my score\",\"http://127.0.0.1/game\"]");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Ring toss", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Beat my score\nhttp://127.0.0.1/game", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A new process: fresh singletons over the same preferences. */
	private void restart() throws ReflectiveOperationException {
		// OAuthLogin is reset here too, unlike in setUp, so the Naver SDK singleton is rebuilt as
		// well.
		Singletons.reset(NPAccount.class, NPPrefCtl.class, NPCommonPrefCtl.class, NPAccountForUnity.class, NPNaverChannel.class, OAuthLogin.class);
		unity = NPAccountForUnity.getInstance(activity);
	}

	/**
	 * Opens the account login dialog (type 1), fills its two fields, ID first and password second,
	 * and presses the positive button, then returns the reply that follows.
	 */
	private JsonObject loginWithDialog(String id, String password) {
		int before = replies().size();
		unity.ExecuteMethod(activity, "login", "[1]");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Log in", shadowOf(dialog).getTitle().toString());
		ViewGroup box = (ViewGroup) shadowOf(dialog).getView();
		((EditText) box.getChildAt(0)).setText(id);
		((EditText) box.getChildAt(1)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return await(before + 1);
	}

	/**
	 * Runs one request and returns its reply; taking the count first makes the wait skip earlier
	 * replies.
	 */
	private JsonObject call(String method, String args) {
		int before = replies().size();
		unity.ExecuteMethod(activity, method, args);
		return await(before + 1);
	}

	private static void assertOk(JsonObject reply, int requestTag) {
		assertEquals(reply.toString(), 0, reply.get("errorCode").getAsInt());
		assertEquals(requestTag, reply.get("requestTag").getAsInt());
	}

	/**
	 * count is one-based and counts the OnResult replies since the test began; the wait fails
	 * after five seconds.
	 */
	private JsonObject await(final int count) {
		MainLooper.waitFor(() -> replies().size() >= count);
		return JsonParser.parseString(replies().get(count - 1)).getAsJsonObject();
	}

	private List<String> replies() {
		List<String> replies = new ArrayList<String>();
		for (String line : out.toString().split("\n")) {
			if (line.startsWith(REPLY)) {
				// Strips the prefix and the closing parenthesis, leaving only the JSON message.
				replies.add(line.substring(REPLY.length(), line.length() - 1));
			}
		}
		return replies;
	}
}
