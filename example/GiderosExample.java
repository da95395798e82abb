/*
 * Runs NPAForGideros's static bridge through one account session under Robolectric against a local
 * NPAServer, from guest and Kakao logins through push, sharing, help pages, banners, coupon entry
 * and a Facebook login. Replies come back through the main looper, so each step that waits on the
 * server is followed by settle, which keeps that looper running. answer fills and confirms the
 * newest dialog. The server is stopped in finally, so a failing step still shuts it down.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.callalin.npaccount.NPFullBannerActivity;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAForGideros;
import npaserver.NPAServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Gideros's part: loads the Gideros stand-in library and calls NPAForGideros's statics; each
 * native callback prints "callback(argument)". Run: mvn -q test -Dtest=GiderosExample
 */
@RunWith(RobolectricTestRunner.class)
public class GiderosExample {
	private Activity activity;

	@Test
	public void play() throws Exception {
		// The native library named by the gideros.lib system property must be loaded before any
		// NPAForGideros call, since the callbacks the bridge prints go through it.
		System.load(System.getProperty("gideros.lib"));
		NPAServer server = NPAServer.start(18360, "example/npaserver-data.json");
		try {
			activity = Robolectric.buildActivity(Activity.class).setup().get();
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
			NPAForGideros.getInstance(activity);
			NPAForGideros.sendMessageToGideros("{\"message\":\"Welcome back\"}");
			NPAForGideros.guestLogin();
			settle(300);
			NPAForGideros.getLoginType();
			NPAForGideros.userinfo();
			settle(300);
			NPAForGideros.logout();
			settle(300);
			NPAForGideros.loginForKakao("kakao-7", "kakao-token");
			settle(300);
			NPAForGideros.friends();
			NPAForGideros.pushInit("1234567890");
			NPAForGideros.npaInstance().initAccount();
			settle(300);
			NPAForGideros.share("Ring toss", "Beat my score!", "http://ringtoss.test");
			NPAForGideros.showNotice();
			NPAForGideros.showFAQ();
			NPAForGideros.showCustomerService();
			Intent started;
			// Drains every activity started so far, printing each with its "url" extra, so the
			// queue is empty and open() below gets the banner screen's intent rather than the
			// share chooser or a help page.
			while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
				System.out.println("started: " + started + " url=" + started.getStringExtra("url"));
			}
			NPAForGideros.showBanner(1);
			settle(300);
			open().findViewById(R.id.npbanner_go_ll).performClick();
			settle(100);
			NPAForGideros.dismissBanner();
			NPAForGideros.showEndingBanner();
			settle(300);
			NPFullBannerActivity ending = open();
			ending.findViewById(R.id.npbanner_go_ll).performClick();
			ending.findViewById(R.id.npbanner_toggle_ll).performClick();
			settle(100);
			NPAForGideros.dismissEndingBanner();
			NPAForGideros.showEndingBanner();
			NPAForGideros.showCouponInput();
			answer("RING-2026");
			NPAForGideros.unregisterSVC();
			settle(300);
			NPAForGideros.login(101);
			shadowOf(activity).getNextStartedActivityForResult();
			NPAForGideros.onActivityResult(activity, 64206, Activity.RESULT_OK, new Intent().putExtra("id", "fb-100").putExtra("name", "Fay Book"));
			settle(500);
			NPAForGideros.logout();
			settle(300);
			NPAForGideros.nexonLogin();
			answer("alice", "pw1");
		} finally {
			server.stop();
		}
	}

	private NPFullBannerActivity open() {
		return Robolectric.buildActivity(NPFullBannerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** Types the texts into the dialog's fields and presses its positive button, as the user would. */
	private void answer(String... texts) throws InterruptedException {
		settle(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog whose view is a ViewGroup, such as a box of two fields, gets the texts in child
		// order, so answer("alice", "pw1") fills child 0 and then child 1. Otherwise the view
		// itself is the single EditText and takes the text.
		ViewGroup fields = shadowOf(dialog).getView() instanceof ViewGroup ? (ViewGroup) shadowOf(dialog).getView() : null;
		for (int i = 0; i < texts.length; i++) {
			((EditText) (fields == null ? shadowOf(dialog).getView() : fields.getChildAt(i))).setText(texts[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(300);
	}

	private void settle(long millis) throws InterruptedException {
		// Runs the main looper's queued work at least once and then about every 10 ms until millis
		// have passed, so settle(300) gives roughly 30 rounds for AsyncTask results and dialog
		// callbacks to land.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}
}
