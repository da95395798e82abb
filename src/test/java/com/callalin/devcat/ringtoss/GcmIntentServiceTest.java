/*
 * Drives the push path end to end under Robolectric. push sends a GCM receive broadcast, idles the
 * main looper so the receiver runs, and checks that it started GcmIntentService while holding a
 * wake lock. It then runs the service's handleIntent, checks that the lock was released, and
 * returns the newest notification. The first test checks how meta JSON, msgType and message_type
 * shape the notification. The second checks the static screen and top-activity helpers against
 * shadowed system services.
 */
package com.callalin.devcat.ringtoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.lanlevel.bubbleringfling.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * A GCM message broadcast wakes GcmBroadcastReceiver, which starts GcmIntentService, which posts the
 * notification. Also the screen and top-activity helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	/**
	 * Returns the last posted notification, so a push that posts nothing returns the one before
	 * it; the assertSame at the end of the first test relies on that.
	 */
	private Notification push(Application app, String meta, String msgType, String messageType) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", "Ten new rings are waiting").putExtra("meta", meta).putExtra("msgType", msgType)
				.putExtra("message_type", messageType));
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The started service does not run by itself here; building it with the started intent and
		// calling handleIntent runs its work synchronously.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		// The lock taken by the receiver must be released once the service has handled the intent.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		return posted.get(posted.size() - 1);
	}

	@Test
	public void gcmMessagePostsNotificationThatOpensTheGame() {
		Application app = RuntimeEnvironment.getApplication();

		// With meta JSON and msgType "1", the title, ticker and icon come from meta; AppIcon
		// "nana" ends up as R.drawable.nana.
		Notification n = push(app, "{\"Title\":\"Ring Toss\",\"Ticker\":\"New rings!\",\"AppIcon\":\"nana\"}", "1", null);
		assertEquals("Ring Toss", shadowOf(n).getContentTitle());
		assertEquals("Ten new rings are waiting", shadowOf(n).getContentText());
		assertEquals("Ten new rings are waiting", shadowOf(n).getBigText());
		assertEquals("New rings!", n.tickerText);
		assertEquals(R.drawable.nana, n.icon);
		// DEFAULT_ALL with the DEFAULT_VIBRATE bit cleared: this push comes without vibration,
		// while the next one keeps all defaults.
		assertEquals(Notification.DEFAULT_ALL & ~Notification.DEFAULT_VIBRATE, n.defaults);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(new ComponentName(app, RingtossUnityActivity.class), tap.getComponent());

		// Empty meta falls back to the app's title and app_icon with no ticker, and message_type
		// "gcm" still posts.
		n = push(app, "", "0", "gcm");
		assertEquals("Bubble Ring Fling", shadowOf(n).getContentTitle());
		assertNull(n.tickerText);
		assertEquals(R.drawable.app_icon, n.icon);
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		// null meta gets the same fallback title as empty meta.
		n = push(app, null, "0", "gcm");
		assertEquals("Bubble Ring Fling", shadowOf(n).getContentTitle());

		// GCM's notice of deleted messages is no message: nothing new is posted
		assertSame(n, push(app, "", "0", "deleted_messages"));
	}

	@Test
	public void screenAndTopActivity() {
		Application app = RuntimeEnvironment.getApplication();
		// Reports the screen as off through the shadowed PowerManager, so isScreenOn must return
		// false.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		assertFalse(GcmIntentService.isScreenOn(app));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.beetalk", "com.beetalk.ui.ChatActivity");
		// One fake task whose top activity belongs to another package; both helpers read from it,
		// one the package and one the class name.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		assertEquals("com.beetalk", GcmIntentService.getTopActivityPackageName(app));
		assertEquals("com.beetalk.ui.ChatActivity", GcmIntentService.getTopActivity(app));
	}
}
