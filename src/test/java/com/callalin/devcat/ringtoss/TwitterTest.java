/*
 * Checks that a view intent passed through newIntent to an already set-up RingtossUnityActivity
 * ends up in the private intent field of the Twitter singleton, which the test reads by
 * reflection.
 */
package com.callalin.devcat.ringtoss;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An intent delivered to the running game (onNewIntent) is kept by Twitter.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	@Test
	public void newIntentOfTheGameReachesTwitter() throws Exception {
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("ringtoss://twitter?oauth_verifier=v123"));
		Robolectric.buildActivity(RingtossUnityActivity.class).setup().newIntent(callback);
		// The field is private, so reflection is used to read it; renaming it in Twitter makes
		// getDeclaredField throw NoSuchFieldException.
		Field kept = Twitter.class.getDeclaredField("intent");
		kept.setAccessible(true);
		assertEquals(callback.getData(), ((Intent) kept.get(Twitter.getInstance())).getData());
	}
}
