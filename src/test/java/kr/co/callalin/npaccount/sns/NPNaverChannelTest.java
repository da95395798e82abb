/*
 * Tests cover the NPNaverChannel singleton's login, token refresh, logout, token deletion and
 * reuse of stored tokens after both singletons are rebuilt. Login reads the NAVER_OAUTH_* client
 * info from the application's meta-data and reports before it returns. Results from every call
 * collect in one list, so each index counts all earlier calls that reported.
 */
package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.nhn.android.naverlogin.OAuthLogin;

import kr.co.callalin.npaccount.Singletons;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * NPNaverChannel against the Naver login stand-in, with the manifest's NAVER_OAUTH_* client info.
 */
@RunWith(RobolectricTestRunner.class)
public class NPNaverChannelTest {
	private Activity activity;
	/**
	 * Obtained through getInstance when the test object is built, so it is the shared singleton,
	 * not a fresh object.
	 */
	private final NPNaverChannel channel = NPNaverChannel.getInstance();
	private final List<NPResult> results = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void loginGivesTokensThatRefresh() {
		// No looper idling is needed here, because the result is already in the list when the call
		// returns.
		channel.naverChannelLogin(activity, results::add);
		assertEquals(1, results.size());
		assertEquals(0, results.get(0).errorCode);
		String accessToken = channel.getAccessToken();
		assertNotNull(accessToken);

		// A successful refresh replaces the access token, so the new one differs from the token
		// read after login.
		channel.naverChannelRefreshToken(activity.getApplicationContext(), results::add);
		assertEquals(0, results.get(1).errorCode);
		assertNotEquals(accessToken, channel.getAccessToken());
	}

	@Test
	public void missingClientInfoGives32002() throws Exception {
		channel.naverChannelLogin(activity, results::add);
		// The client info is read again on each login, so removing the callback URL from this
		// meta-data affects the second login only.
		ApplicationInfo appInfo = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		appInfo.metaData.remove("NAVER_OAUTH_CALLBACK_URL");

		channel.naverChannelLogin(activity, results::add);

		assertEquals(0, results.get(0).errorCode);
		assertEquals(32002, results.get(1).errorCode);
		assertTrue(results.get(1).errorDetail.contains("callbackURL = null"));
	}

	@Test
	public void logoutAndDeleteTokenEndTheSession() {
		channel.naverChannelLogin(activity, results::add);
		// Logout clears the access token, and a refresh then fails with 32004 tagged GetUserInfo.
		channel.naverChannelLogout(activity);
		assertNull(channel.getAccessToken());

		channel.naverChannelRefreshToken(activity.getApplicationContext(), results::add);
		assertEquals(32004, results.get(1).errorCode);
		assertEquals(NPRequestType.GetUserInfo.getCode(), results.get(1).requestTag);

		channel.naverChannelLogin(activity, results::add);
		assertNotNull(channel.getAccessToken());
		// Makes AsyncTask work run inline on the calling thread, and the looper idle then runs its
		// main-thread completion, so the token is gone before the check.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		channel.naverChannelDeleteToken(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(channel.getAccessToken());
		channel.naverChannelRefreshToken(activity.getApplicationContext(), results::add);
		// Index 3, because index 1 was the first failed refresh and index 2 the second login.
		assertEquals(32004, results.get(3).errorCode);
	}

	@Test
	public void afterARestartTheStoredTokensRefreshAndAreDeleted() throws Exception {
		channel.naverChannelLogin(activity, results::add);
		// Clearing both static instances makes getInstance build new objects. The refresh still
		// succeeding shows the tokens were kept outside those objects, until deleteToken removes
		// them.
		Singletons.reset(NPNaverChannel.class, OAuthLogin.class);
		NPNaverChannel restarted = NPNaverChannel.getInstance();

		restarted.naverChannelRefreshToken(activity.getApplicationContext(), results::add);
		assertEquals(0, results.get(1).errorCode);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		restarted.naverChannelDeleteToken(activity.getApplicationContext());
		shadowOf(Looper.getMainLooper()).idle();
		restarted.naverChannelRefreshToken(activity.getApplicationContext(), results::add);
		assertEquals(32004, results.get(2).errorCode);
		restarted.naverChannelLogin(activity, results::add);
		assertEquals(0, results.get(3).errorCode);
	}
}
