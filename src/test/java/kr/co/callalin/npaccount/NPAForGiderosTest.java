/*
 * Calls the static NPAForGideros entry points in the order a Gideros game would, and reads each
 * native callback's printed line back from a captured System.out. The reader keeps a cursor, so
 * each wait sees only output printed after the previous match. That makes the steps
 * order-dependent: login comes before user info, initAccount before the ending banner, and logout
 * last. A local HTTP server on port 18360 answers the requests, and the activities the library
 * starts are built by hand from the intents the shadow activity records.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.callalin.npaccount.NPFullBannerActivity;
import com.callalin.npaccount.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import npaserver.NPAServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * NPAForGideros as Gideros calls it, with the Gideros stand-in library loaded: each static reaches
 * its native callback, which prints "callback(argument)".
 */
@RunWith(RobolectricTestRunner.class)
public class NPAForGiderosTest {
	/**
	 * Collects everything printed during the test; the native callbacks land here once System.out
	 * is redirected.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Offset into out where the next search for a callback line starts; it is moved past each line
	 * that has been read.
	 */
	private int checked;

	@Test
	public void everyCallReachesItsNativeCallback() throws Exception {
		// The native callbacks live in the library named by the gideros.lib system property, which
		// must be loaded before any static below calls into it.
		System.load(System.getProperty("gideros.lib"));
		// Cleared so that no login or kept preferences carry over from another test.
		Singletons.reset(NPAccount.class, NPPrefCtl.class, NPCommonPrefCtl.class);
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		NPAServer server = NPAServer.start(18360, "src/test/resources/npaserver/screen-data.json");
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// The guest login's subID is this ANDROID_ID, checked below as gideros-device.
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "gideros-device");
			NPAForGideros.getInstance(activity);

			NPAForGideros.guestLogin();
			assertEquals(0, callback("onNPALogin").get("errorCode").getAsInt());
			NPAForGideros.getLoginType();
			assertEquals(9999, callback("onNPAGetLoginType").getAsJsonObject("result").get("loginType").getAsInt());
			NPAForGideros.userinfo();
			assertEquals("gideros-device", callback("onNPAGetUserinfo").getAsJsonObject("result").get("subID").getAsString());
			NPAForGideros.friends();
			assertEquals(0, callback("onNPAGetFriends").getAsJsonArray("result").size());

			NPAForGideros.showBanner(1);
			// Under Robolectric, showBanner only records a started intent, so the banner screen is
			// built from that intent here.
			NPFullBannerActivity banner = Robolectric.buildActivity(NPFullBannerActivity.class, started(activity)).setup().get();
			banner.findViewById(R.id.npbanner_go_ll).performClick();
			assertEquals("http://127.0.0.1:18360/shop11", line("onNPABannerClick"));
			NPAForGideros.dismissBanner();
			assertTrue(banner.isFinishing());

			NPAForGideros.npaInstance().initAccount();
			// The ending banner list arrives asynchronously; showing the ending banner before it
			// is kept would fail.
			MainLooper.waitFor(() -> !NPCommonPrefCtl.getInstance().getEndingBanner().isEmpty());
			NPAForGideros.showEndingBanner();
			NPFullBannerActivity ending = Robolectric.buildActivity(NPFullBannerActivity.class, started(activity)).setup().get();
			ending.findViewById(R.id.npbanner_toggle_ll).performClick();
			ending.findViewById(R.id.npbanner_close_iv).performClick();
			assertEquals("", line("onNPAEndingBannerExit"));
			assertTrue(ending.isFinishing());
			// The toggle put the ending banner off for today, so a second show reports a dismiss
			// instead of starting the screen.
			NPAForGideros.showEndingBanner();
			assertEquals("", line("onNPAEndingBannerDismiss"));

			NPAForGideros.showCouponInput();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			EditText code = (EditText) shadowOf(dialog).getView();
			code.setText("FLING-77");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(0, callback("onNPAPutCoupon").get("errorCode").getAsInt());

			NPAForGideros.sendMessageToGideros("{\"msg\":\"hello\"}");
			assertEquals("hello", callback("onNPARecvPush").get("msg").getAsString());

			NPAForGideros.logout();
			assertEquals(0, callback("onNPALogout").get("errorCode").getAsInt());
			NPAForGideros.userinfo();
			assertEquals(20001, callback("onNPAGetUserinfo").get("errorCode").getAsInt());
		} finally {
			server.stop();
			System.setOut(stdout);
		}
	}

	private Intent started(Activity activity) {
		MainLooper.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private JsonObject callback(String name) {
		return JsonParser.parseString(line(name)).getAsJsonObject();
	}

	/** The argument of the next printed call of the named callback (5 s at most). */
	private String line(String name) {
		String prefix = name + "(";
		MainLooper.waitFor(() -> out.toString().indexOf(prefix, checked) >= 0);
		int at = out.toString().indexOf(prefix, checked);
		int end = out.toString().indexOf(")\n", at);
		// Moving the cursor here means a later wait for the same callback matches its next
		// printing, not this one.
		checked = end;
		return out.toString().substring(at + prefix.length(), end);
	}
}
