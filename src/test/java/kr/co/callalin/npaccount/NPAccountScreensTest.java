/*
 * Exercises the banner, ending banner, help page, coupon and getNexonSN flows through
 * NPAccountForUnity.ExecuteMethod, reading replies from the UnitySendMessage lines printed to a
 * captured System.out. Replies are counted from one in each test, and await(n) runs the main
 * looper until the n-th reply exists, so counts must follow the order of the calls. Activities the
 * library starts are only recorded; helpers take each intent from the shadow activity, check its
 * target and extras, and build the activity so its buttons and web view can be clicked.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.callalin.npaccount.NPFullBannerActivity;
import com.callalin.npaccount.NPGetNexonSNActivity;
import com.callalin.npaccount.NPHelpCenterActivity;
import com.callalin.npaccount.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import npaserver.NPAServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * NPAccount's screens as Unity reaches them through NPAccountForUnity, with the server stand-in
 * running: banners, the ending banner, help pages, the coupon dialog and getNexonSN.
 */
@RunWith(RobolectricTestRunner.class)
public class NPAccountScreensTest {
	/**
	 * Prefix of each printed Unity reply; what follows it, up to the closing parenthesis, is
	 * "Method, message".
	 */
	private static final String REPLY = "UnitySendMessage(NPAccount, ";
	/**
	 * Every URL the tests expect is built on this base, which matches the port the server is
	 * started on.
	 */
	private static final String HOST = "http://127.0.0.1:18360/";

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;
	private NPAServer server;
	private Activity activity;
	private NPAccountForUnity unity;

	@Before
	public void setUp() throws Exception {
		Singletons.reset(NPAccount.class, NPPrefCtl.class, NPCommonPrefCtl.class, NPAccountForUnity.class);
		stdout = System.out;
		System.setOut(new PrintStream(out, true));
		server = NPAServer.start(18360, "src/test/resources/npaserver/screen-data.json");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		unity = NPAccountForUnity.getInstance(activity);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		System.setOut(stdout);
	}

	@Test
	public void showBannerClicksPutOffForTodayAndDismiss() {
		// Group 1 holds banners 11 and 12 in that order, as startedBanner checks.
		NPFullBannerActivity banner = showBanner(11, 12);
		clickImage(banner);
		assertEquals("OnBannerClick, " + HOST + "event11", await(1));
		banner.findViewById(R.id.npbanner_go_ll).performClick();
		assertEquals("OnBannerClick, " + HOST + "shop11", await(2));
		// Checking the toggle and then closing puts banner 11 off for today and moves on to banner
		// 12 without finishing; for 12 the go button is hidden.
		banner.findViewById(R.id.npbanner_toggle_ll).performClick();
		banner.findViewById(R.id.npbanner_close_iv).performClick();
		assertEquals(View.INVISIBLE, banner.findViewById(R.id.npbanner_go_ll).getVisibility());
		clickImage(banner);
		assertEquals("OnBannerClick, " + HOST + "event12", await(3));
		assertFalse(banner.isFinishing());
		banner.findViewById(R.id.npbanner_close_iv).performClick();
		assertEquals("OnBannerDismiss, ", await(4));
		assertTrue(banner.isFinishing());

		// Banner 11 was put off for today; putting off 12 too leaves nothing to show.
		banner = showBanner(12);
		banner.findViewById(R.id.npbanner_toggle_ll).performClick();
		// The back key counts as a close, so with the toggle set, banner 12 is also put off.
		banner.onBackPressed();
		assertEquals("OnBannerDismiss, ", await(5));
		// With both banners put off, the group has nothing left, so a dismiss is reported at once
		// and no activity is started.
		unity.ExecuteMethod(activity, "showBanner", "[1]");
		assertEquals("OnBannerDismiss, ", await(6));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void showBannerFailsForAnUnknownGroupOrWithoutTheServer() {
		// Banner failures carry request tag 20; group 7 yields 20101 here, and any group yields
		// 90001 once the server is gone.
		unity.ExecuteMethod(activity, "showBanner", "[7]");
		assertFailed(await(1), "OnBannerFailed", 20101, 20);
		server.stop();
		server = null;
		unity.ExecuteMethod(activity, "showBanner", "[1]");
		assertFailed(await(2), "OnBannerFailed", 90001, 20);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void endingBannerClickExitAndPutOffAfterInitAccount() {
		// Before initAccount no ending banner is kept, so the call fails with 10004 under request
		// tag 15.
		unity.showEndingBanner(activity);
		assertFailed(await(1), "OnEndingBannerFailed", 10004, 15);
		assertNull(shadowOf(activity).getNextStartedActivity());

		initAccount();
		unity.showEndingBanner(activity);
		NPFullBannerActivity banner = startedBanner(90);
		// For the ending banner, the go button reports the "more" URL and the image reports the
		// landing URL, both as OnEndingBannerClick.
		banner.findViewById(R.id.npbanner_go_ll).performClick();
		assertEquals("OnEndingBannerClick, " + HOST + "more", await(2));
		clickImage(banner);
		assertEquals("OnEndingBannerClick, " + HOST + "end-land", await(3));
		banner.findViewById(R.id.npbanner_toggle_ll).performClick();
		banner.findViewById(R.id.npbanner_close_iv).performClick();
		// A close with the toggle set finishes the screen and also records today's date, so the
		// later show below reports a dismiss.
		assertEquals("OnEndingBannerExit, ", await(4));
		assertTrue(banner.isFinishing());

		// Put off for today, and the date outlasts a logout.
		unity.ExecuteMethod(activity, "logout", "");
		await(5);
		unity.showEndingBanner(activity);
		assertEquals("OnEndingBannerDismiss, ", await(6));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void helpPagesOpenTheKeptURLs() {
		unity.ExecuteMethod(activity, "showNotice", "");
		assertNull(shadowOf(activity).getNextStartedActivity());

		initAccount();
		unity.ExecuteMethod(activity, "showNotice", "");
		Intent notice = helpPage(HOST + "notice");
		unity.ExecuteMethod(activity, "showFAQ", "");
		helpPage(HOST + "faq");
		unity.ExecuteMethod(activity, "showCustomerService", "");
		helpPage(HOST + "cs?lang=en");
		unity.ExecuteMethod(activity, "showCustomerService", "{\"category\":\"pay\",\"memo\":\"a b&c\",\"level\":3}");
		// The JSON argument's fields are appended in order as form-encoded query parameters: the
		// space becomes +, & becomes %26, and the number 3 is written as plain text.
		helpPage(HOST + "cs?lang=en&category=pay&memo=a+b%26c&level=3");

		NPHelpCenterActivity page = Robolectric.buildActivity(NPHelpCenterActivity.class, notice).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.nphelpcenter_webview);
		assertEquals(HOST + "notice", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void couponIsGoodOnceEmptyIsRefusedAndCancelReports10006() {
		// The Kakao login is reply 1, so the coupon replies that enterCoupon counts all come after
		// it.
		unity.ExecuteMethod(activity, "loginForKakao", "[\"kakao-7\",\"kakao-token\"]");
		await(1);
		// Each coupon result is an OnResult reply with request tag 21; a code works once and
		// yields 20103 after that.
		assertCoupon(enterCoupon("RING-2024", DialogInterface.BUTTON_POSITIVE), 0, "");
		assertCoupon(enterCoupon("RING-2024", DialogInterface.BUTTON_POSITIVE), 20103, "The coupon was already used.");
		assertCoupon(enterCoupon("NO-SUCH", DialogInterface.BUTTON_POSITIVE), 20102, "No such coupon: NO-SUCH");
		// Refused here (the server would answer an unknown code with 20102).
		assertCoupon(enterCoupon("  ", DialogInterface.BUTTON_POSITIVE), 10001, "Enter the coupon code.");
		// Both the negative button and a dialog cancel report 10006 with the same text.
		assertCoupon(enterCoupon("FLING-77", DialogInterface.BUTTON_NEGATIVE), 10006, "Coupon entry was cancelled.");
		int before = replies().size();
		couponDialog("FLING-77").cancel();
		assertCoupon(await(before + 1), 10006, "Coupon entry was cancelled.");
		assertCoupon(enterCoupon("FLING-77", DialogInterface.BUTTON_POSITIVE), 0, "");
	}

	@Test
	public void getNexonSNOfTheSignedInUserOrMinusOne() {
		JsonObject nobody = json(getNexonSN(1));
		assertEquals(-1, nobody.get("errorCode").getAsInt());
		assertEquals(22, nobody.get("requestTag").getAsInt());

		unity.ExecuteMethod(activity, "loginForKakao", "[\"kakao-7\",\"kakao-token\"]");
		await(2);
		JsonObject kay = json(getNexonSN(3));
		assertEquals(0, kay.get("errorCode").getAsInt());
		assertEquals(22, kay.get("requestTag").getAsInt());
		assertEquals(7001, kay.getAsJsonObject("result").get("nexonSN").getAsLong());
	}

	/**
	 * Asks for banner group 1 and waits until the library has started an activity, since the list
	 * is fetched off the UI thread. It then returns the screen built from that intent after
	 * checking it got exactly the given banner sns, in order.
	 */
	private NPFullBannerActivity showBanner(int... sns) {
		unity.ExecuteMethod(activity, "showBanner", "[1]");
		MainLooper.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return startedBanner(sns);
	}

	/** Builds the started NPFullBannerActivity after checking which banners it was given. */
	private NPFullBannerActivity startedBanner(int... sns) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NPFullBannerActivity.class.getName(), intent.getComponent().getClassName());
		// The banner list travels as a JSON string extra, and its bannerList array is what the
		// screen steps through.
		JsonArray banners = json(intent.getStringExtra("NPGetBannerListResultSet")).getAsJsonArray("bannerList");
		assertEquals(sns.length, banners.size());
		for (int i = 0; i < sns.length; i++) {
			assertEquals(sns[i], banners.get(i).getAsJsonObject().get("sn").getAsInt());
		}
		return Robolectric.buildActivity(NPFullBannerActivity.class, intent).setup().get();
	}

	private static void clickImage(NPFullBannerActivity banner) {
		WebView webView = (WebView) banner.findViewById(R.id.npbanner_webview);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "npbanner://clickimg"));
	}

	private void initAccount() {
		unity.ExecuteMethod(activity, "initAccount", "");
		// initAccount fetches the service info asynchronously; waiting until the customer service
		// entry is kept makes sure the help URLs exist before they are used.
		MainLooper.waitFor(() -> !NPCommonPrefCtl.getInstance().getCustomerService().isEmpty());
	}

	private Intent helpPage(String url) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NPHelpCenterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		return intent;
	}

	private AlertDialog couponDialog(String code) {
		unity.ExecuteMethod(activity, "showInputCoupon", "");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Enter a coupon code.", shadowOf(dialog).getMessage().toString());
		EditText codeText = (EditText) shadowOf(dialog).getView();
		assertEquals("Coupon code", codeText.getHint().toString());
		codeText.setText(code);
		return dialog;
	}

	private String enterCoupon(String code, int button) {
		// The count is taken before the click so that await(before + 1) waits for this entry's
		// reply, not an earlier one.
		int before = replies().size();
		couponDialog(code).getButton(button).performClick();
		return await(before + 1);
	}

	private static void assertCoupon(String reply, int errorCode, String errorText) {
		assertTrue(reply, reply.startsWith("OnResult, "));
		JsonObject result = json(reply);
		assertEquals(reply, errorCode, result.get("errorCode").getAsInt());
		assertEquals(errorText, result.get("errorText").getAsString());
		assertEquals(21, result.get("requestTag").getAsInt());
	}

	private static void assertFailed(String reply, String method, int errorCode, int requestTag) {
		assertTrue(reply, reply.startsWith(method + ", "));
		JsonObject result = json(reply);
		assertEquals(errorCode, result.get("errorCode").getAsInt());
		assertEquals(requestTag, result.get("requestTag").getAsInt());
	}

	/** getNexonSN as Unity runs it: the activity started for result, its result handed back. */
	private String getNexonSN(int replyCount) {
		unity.ExecuteMethod(activity, "getNexonSN", "");
		// The request code is passed back unchanged so that onActivityResult can match the result
		// to getNexonSN.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NPGetNexonSNActivity.class.getName(), started.intent.getComponent().getClassName());
		NPGetNexonSNActivity snActivity = Robolectric.buildActivity(NPGetNexonSNActivity.class, started.intent).setup().get();
		MainLooper.waitFor(snActivity::isFinishing);
		ShadowActivity snShadow = shadowOf(snActivity);
		unity.onActivityResult(activity, started.requestCode, snShadow.getResultCode(), snShadow.getResultIntent());
		return await(replyCount);
	}

	/** The JSON of a reply "Method, {...}" (or of a plain JSON text). */
	private static JsonObject json(String text) {
		// Parsing starts at the first brace, which skips any "Method, " prefix and leaves plain
		// JSON as it is.
		return JsonParser.parseString(text.substring(text.indexOf('{'))).getAsJsonObject();
	}

	private String await(final int count) {
		MainLooper.waitFor(() -> replies().size() >= count);
		return replies().get(count - 1);
	}

	/** Unity's replies so far, each "Method, message". */
	private List<String> replies() {
		List<String> replies = new ArrayList<String>();
		for (String line : out.toString().split("\n")) {
			if (line.startsWith(REPLY)) {
				// Drops the prefix and the last character, the closing parenthesis of the printed
				// call.
				replies.add(line.substring(REPLY.length(), line.length() - 1));
			}
		}
		return replies;
	}
}
