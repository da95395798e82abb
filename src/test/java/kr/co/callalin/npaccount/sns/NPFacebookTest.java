/*
 * Tests drive NPFacebook through login, profile lookup, posting and its error paths. Each flow
 * that needs the user starts a login screen for result, which the activity's shadow records.
 * answerLoginScreen feeds an answer back through onActivityResult and then drains the main looper
 * so queued callbacks land before the assertions. Login callbacks collect in logins, and every
 * other outcome goes to the NPListener and collects in results, in the order reported.
 */
package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfo;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * NPFacebook against the Facebook stand-in: the login screen is answered through
 * NPFacebook.onActivityResult with the account's "id" and "name" extras.
 */
@RunWith(RobolectricTestRunner.class)
public class NPFacebookTest {
	private Activity activity;
	private NPPrefCtl prefCtl;
	/**
	 * Holds every NPResult given to the listener in arrival order; tests check outcomes by their
	 * index here.
	 */
	private final List<NPResult> results = new ArrayList<>();
	/**
	 * Gets only what the login callback reports; as the last test shows, a cancelled login never
	 * reaches it.
	 */
	private final List<NPFacebook.NPFacebookOpenSessionResult> logins = new ArrayList<>();
	private final NPAccount.NPListener listener = results::add;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefCtl = NPPrefCtl.getInstance(activity);
		prefCtl.removeAll();
		Session.setActiveSession(null);
	}

	/**
	 * Pops the next activity started for result, so a second call sees the next one; an empty
	 * queue fails the assertion. The screen must use request code 64206, the same code
	 * answerLoginScreen hands back.
	 */
	private IntentForResult loginScreen() {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("login screen started", started);
		assertEquals(64206, started.requestCode);
		assertEquals("com.facebook.LoginActivity", started.intent.getComponent().getClassName());
		return started;
	}

	/**
	 * Null id and name still go in as extras, which is how the tests answer with no account.
	 * Idling the main looper runs callbacks that NPFacebook posts there; without it the lists
	 * could still be empty when checked.
	 */
	private void answerLoginScreen(int resultCode, String id, String name) {
		Intent data = new Intent().putExtra("id", id).putExtra("name", name);
		NPFacebook.onActivityResult(activity, 64206, resultCode, data, prefCtl, listener);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(String id, String name) {
		NPFacebook.login(activity, prefCtl, logins::add);
		loginScreen();
		answerLoginScreen(Activity.RESULT_OK, id, name);
	}

	/**
	 * NPFacebook fills userInfo.result.npsnUserInfo and reports the very object passed in, so the
	 * caller keeps a handle to inspect.
	 */
	private NPUserInfoResult getUserInfo(long npsn) {
		NPUserInfoResult userInfo = new NPUserInfoResult();
		userInfo.result = new NPUserInfo();
		userInfo.result.npsn = npsn;
		NPFacebook.getUserInfo(userInfo, activity, prefCtl, listener);
		return userInfo;
	}

	@Test
	public void loginSavesSessionAndFacebookId() {
		login("100042", "Mina Park");

		assertEquals(1, logins.size());
		assertEquals(0, logins.get(0).errorCode);
		assertEquals("100042", logins.get(0).fbID);
		assertEquals("100042", prefCtl.getFBID());
		assertNotNull(prefCtl.getFBSession());
		assertNotNull(logins.get(0).accessToken);
		assertEquals(logins.get(0).accessToken, NPFacebook.getAccessToken(activity, prefCtl));
		assertTrue(results.isEmpty());
	}

	@Test
	public void getUserInfoFillsTheFacebookProfile() {
		login("100042", "Mina Park");

		NPUserInfoResult userInfo = getUserInfo(7001);

		assertEquals(1, results.size());
		assertSame(userInfo, results.get(0));
		NPUserInfo fb = userInfo.result.npsnUserInfo;
		assertEquals(101, fb.memType);
		assertEquals(7001, fb.npsn);
		assertEquals("100042", fb.subID);
		assertEquals("Mina Park", fb.name);
		assertEquals("", fb.pictureUrl);
	}

	@Test
	public void closedSessionGives31201AndClearsStoredValues() {
		login("100042", "Mina Park");
		NPFacebook.remove(activity, prefCtl);

		getUserInfo(7001);

		assertEquals(1, results.size());
		assertEquals(31201, results.get(0).errorCode);
		assertEquals(NPRequestType.GetUserInfo.getCode(), results.get(0).requestTag);
		assertNull(prefCtl.getFBSession());
		assertEquals("", prefCtl.getFBID());
	}

	@Test
	public void postAsksWritePermissionOnceThenPostImageGoesStraight() {
		login("100042", "Mina Park");

		NPFacebook.post(activity, prefCtl, "I scored 300", "Ring toss", "http://127.0.0.1/game", listener);
		IntentForResult permission = loginScreen();
		assertTrue(permission.intent.getStringArrayListExtra("permissions").contains("publish_actions"));
		assertEquals("100042", permission.intent.getStringExtra("id"));
		answerLoginScreen(Activity.RESULT_OK, "100042", "Mina Park");

		NPFacebook.postImage(activity, prefCtl, "My ring", "http://127.0.0.1/ring.png", listener);
		assertNull("no second permission step", shadowOf(activity).getNextStartedActivityForResult());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, results.size());
		assertEquals(0, results.get(0).errorCode);
		assertEquals(NPRequestType.PostFacebook.getCode(), results.get(0).requestTag);
		assertEquals(0, results.get(1).errorCode);
		assertEquals(NPRequestType.PostImageFacebook.getCode(), results.get(1).requestTag);
	}

	@Test
	public void cancelledWritePermissionGives31205TaggedPostFacebook() {
		login("100042", "Mina Park");

		NPFacebook.postImage(activity, prefCtl, "My ring", "http://127.0.0.1/ring.png", listener);
		loginScreen();
		answerLoginScreen(Activity.RESULT_CANCELED, null, null);

		assertEquals(2, results.size());
		assertEquals(31205, results.get(0).errorCode);
		assertEquals(NPRequestType.PostFacebook.getCode(), results.get(0).requestTag);
		assertEquals(10006, results.get(1).errorCode);
	}

	@Test
	public void onActivityResultWithoutSessionCancelOrAccount() {
		prefCtl.setLoginType(NPRequestType.LOGIN_TYPE_FACEBOOK);
		answerLoginScreen(Activity.RESULT_OK, "100042", "Mina Park");
		assertEquals(31204, results.get(0).errorCode);
		assertEquals(NPRequestType.LoginFacebook.getCode(), results.get(0).requestTag);

		NPFacebook.login(activity, prefCtl, logins::add);
		loginScreen();
		answerLoginScreen(Activity.RESULT_CANCELED, null, null);
		assertEquals(10006, results.get(1).errorCode);
		assertEquals(NPRequestType.LoginFacebook.getCode(), results.get(1).requestTag);
		assertTrue("a cancel is not reported to the login listener", logins.isEmpty());

		// The login screen handing back no account is an authorization failure.
		NPFacebook.login(activity, prefCtl, logins::add);
		loginScreen();
		answerLoginScreen(Activity.RESULT_OK, null, null);
		assertEquals(1, logins.size());
		assertEquals(31202, logins.get(0).errorCode);
		assertNull(logins.get(0).fbID);
		assertNull(prefCtl.getFBSession());
		assertEquals(2, results.size());
	}
}
