/*
 * Launches RingtossUnityActivity under Robolectric and drives its BeeTalk statics, then
 * NPAccountForUnity's ExecuteMethod, in a game's order against a local NPAServer. Standard output
 * is copied into a buffer, and await watches that buffer for the reply line a step prints, while
 * settle keeps the main looper running so background results land. Flows the game starts for
 * result are completed by answer, and screens started plainly are built by open.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.callalin.devcat.ringtoss.RingtossUnityActivity;
import com.callalin.npaccount.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import kr.co.callalin.npaccount.NPAccountForUnity;
import npaserver.NPAServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Unity's part of the game: Robolectric launches RingtossUnityActivity as Android would, and this
 * calls its beeTalk* statics and NPAccountForUnity in a game's order. The printed
 * UnitySendMessage lines are the replies. Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
	private RingtossUnityActivity game;
	private int checked;

	@Test
	public void play() throws Exception {
		final PrintStream console = System.out;
		// Copies standard output byte by byte to the console and into seen, with autoflush on. The
		// original stream is put back in finally.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				seen.write(b);
			}
		}, true));
		System.setProperty("beetalk.sdk.data", "example/beetalk-accounts.json");
		NPAServer server = NPAServer.start(18360, "example/npaserver-data.json");
		try {
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
			game = Robolectric.buildActivity(RingtossUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			beeTalk();
			account();
		} finally {
			server.stop();
			System.setOut(console);
		}
	}

	private void beeTalk() {
		RingtossUnityActivity.beeTalkInit("7001", "k7001", true);
		RingtossUnityActivity.beeTalkInitBeePost("7001", "k7001", "ringtoss");
		await("OnBeePostRegistered");
		// The first login runs before any package com.beetalk is installed, and the next line
		// prints what it started. Installing that package lets the second login start a flow for
		// result, which answer completes.
		RingtossUnityActivity.beeTalkLogin();
		await("OnBeeTalkLogged");
		System.out.println("store page opened: " + shadowOf(game).getNextStartedActivity());
		PackageInfo beeTalkApp = new PackageInfo();
		beeTalkApp.packageName = "com.beetalk";
		beeTalkApp.versionName = "3.1";
		shadowOf(game.getPackageManager()).installPackage(beeTalkApp);
		RingtossUnityActivity.beeTalkLogin();
		answer(Activity.RESULT_OK, new Intent().putExtra("account", "bt-1001"), "OnBeeTalkLogged");
		System.out.println("beeTalkIsValidSession: " + RingtossUnityActivity.beeTalkIsValidSession());
		System.out.println("beeTalkGetLoggedInfoes: " + RingtossUnityActivity.beeTalkGetLoggedInfoes());
		RingtossUnityActivity.beeTalkLoadUserInfo(false);
		RingtossUnityActivity.beeTalkLoadFriendIds(false);
		RingtossUnityActivity.beeTalkLoadAppFriendIds(false);
		RingtossUnityActivity.beeTalkLoadFriendInfoes(new String[] { "bt-1002", "bt-1003" }, false);
		RingtossUnityActivity.beeTalkSendGameToSession("Ring toss", "Beat my score!");
		RingtossUnityActivity.beeTalkSendToGameFriends(new String[] { "bt-1002" }, "Ring toss", "Your turn", "http://img.test/ring.png");
		await("OnToGameFriendsSent");
		RingtossUnityActivity.beeTalkInitPayment();
		RingtossUnityActivity.beeTalkProcessPayment();
		answer(Activity.RESULT_OK, null, "OnPurchased");
		RingtossUnityActivity.beeTalkLogout();
		RingtossUnityActivity.beeTalkFacebookLogin();
		answer(Activity.RESULT_OK, new Intent().putExtra("account", "fb-2001"), "OnFacebookLogged");
		RingtossUnityActivity.beeTalkGuestLogin();
		await("OnGuestLogged");
		RingtossUnityActivity.beeTalkBind();
		answer(Activity.RESULT_OK, new Intent().putExtra("account", "bt-1002"), "OnBeeTalkBound");
		RingtossUnityActivity.beeTalkBindFacebook();
		await("OnFacebookBound");
		System.out.println("beeTalkGetDeviceId: " + RingtossUnityActivity.beeTalkGetDeviceId());
		RingtossUnityActivity.beeTalkResetGuest();
		game.onNewIntent(new Intent(Intent.ACTION_VIEW));
	}

	private void account() {
		// Drops activities left over from the BeeTalk steps, so each getNextStartedActivity below
		// sees only what the step just before it started.
		shadowOf(game).clearNextStartedActivities();
		NPAccountForUnity unity = NPAccountForUnity.getInstance(game);
		execute(unity, "initAccount", "", null);
		execute(unity, "login", "[9999]", "OnResult");
		execute(unity, "getLoginType", "", "OnResult");
		execute(unity, "getUserInfo", "", "OnResult");
		execute(unity, "logout", "", "OnResult");
		execute(unity, "loginForKakao", "[\"kakao-7\", \"kakao-token\"]", "OnResult");
		execute(unity, "getFriends", "", "OnResult");
		execute(unity, "getFriends", "[1]", "OnResult");
		// Called directly because no reply is awaited. NPAccount registers with GCM in an
		// AsyncTask and keeps the id, and registerPush reports 10003 while none is kept, so the
		// settle gives registration time first.
		unity.ExecuteMethod(game, "gcmInit", "[\"1234567890\"]");
		settle(300);
		execute(unity, "registerPush", "", "OnResult");
		execute(unity, "unregisterPush", "", "OnResult");
		execute(unity, "commonShare", "[\"Ring toss\", \"Beat my score!\", \"http://ringtoss.test\"]", null);
		System.out.println("commonShare started: " + shadowOf(game).getNextStartedActivity());
		// A help page opens only if initAccount, run first, has kept its URL; without one, nothing
		// is started. NPAccount.showCustomerService appends a params map as the URL's query, for
		// example ?topic=payment&level=3, in no fixed order.
		for (String page : new String[] { "showNotice", "showFAQ", "showCustomerService" }) {
			execute(unity, page, page.equals("showCustomerService") ? "{\"topic\":\"payment\",\"level\":3}" : "", null);
			System.out.println(page + " opens " + shadowOf(game).getNextStartedActivity().getStringExtra("url"));
		}
		execute(unity, "showInputCoupon", "", null);
		AlertDialog coupon = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(coupon).getView()).setText("RING-2026");
		coupon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("OnResult");
		execute(unity, "showBanner", "[1]", null);
		Activity banner = open(shadowOf(game).getNextStartedActivity());
		banner.findViewById(R.id.npbanner_go_ll).performClick();
		await("OnBannerClick");
		unity.dismissBanner();
		unity.showEndingBanner(game);
		settle(200);
		Activity endingBanner = open(shadowOf(game).getNextStartedActivity());
		endingBanner.findViewById(R.id.npbanner_go_ll).performClick();
		await("OnEndingBannerClick");
		unity.dismissEndingBanner();
		unity.ExecuteMethod(game, "getNexonSN", "");
		// getNexonSN starts NPGetNexonSNActivity for result. The loop lets its server reply arrive
		// until it finishes, for at most 500 rounds. Its result code and intent are then handed
		// back, as Android does when a screen returns.
		IntentForResult nexonSN = shadowOf(game).getNextStartedActivityForResult();
		Activity nexonSNScreen = open(nexonSN.intent);
		for (int i = 0; i < 500 && !nexonSNScreen.isFinishing(); i++) {
			settle(10);
		}
		shadowOf(game).receiveResult(nexonSN.intent, shadowOf(nexonSNScreen).getResultCode(), shadowOf(nexonSNScreen).getResultIntent());
		await("OnResult");
		execute(unity, "unregisterService", "", "OnResult");
		execute(unity, "login", "[101]", null);
		// Facebook login is type 101. receiveResult finds the request code the flow was started
		// with from its intent, and the id and name extras are the data the login receives.
		answer(Activity.RESULT_OK, new Intent().putExtra("id", "fb-100").putExtra("name", "Fay Book"), "OnResult");
		execute(unity, "getUserInfo", "", "OnResult");
		execute(unity, "logout", "", "OnResult");
	}

	/** Starts the screen an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) {
		try {
			// Loads the class that the intent's component names and launches it with that intent.
			// The intent must carry a component, and an unknown class becomes an
			// IllegalStateException.
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void execute(NPAccountForUnity unity, String method, String jsonArgs, String reply) {
		unity.ExecuteMethod(game, method, jsonArgs);
		// A null reply means the method prints none to wait for, so a fixed 200 ms settle is used
		// instead.
		if (reply == null) {
			settle(200);
		} else {
			await(reply);
		}
	}

	/** Hands the flow the game started for result back to it, as the other app would. */
	private void answer(int resultCode, Intent data, String reply) {
		// Takes the oldest pending flow started for result, which must exist, and clears the rest
		// of the queue so later reads start fresh. It then delivers the result and waits for the
		// reply.
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).clearNextStartedActivities();
		shadowOf(game).receiveResult(started.intent, resultCode, data);
		await(reply);
	}

	/** Lets the main looper run until a new reply with the method's name is printed (5 s at most). */
	private void await(String method) {
		// Searches seen from checked onward for ", method, ", for example ", OnResult, ", settling
		// 10 ms per round. After 500 rounds it returns either way. checked then moves to the end
		// of the output, so the same line can't satisfy the next await.
		for (int i = 0; i < 500 && seen.toString().indexOf(", " + method + ", ", checked) < 0; i++) {
			settle(10);
		}
		checked = seen.size();
	}

	private void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}
}
