/*
 * Sends an install-referrer broadcast and checks that the receiver copies its referrer extra
 * unchanged into the static RingtossInfo.Referrer.
 */
package com.callalin.devcat.ringtoss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store's install-referrer broadcast reaches the manifest's ReferrerReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	@Test
	public void installReferrerBroadcastKeepsTheReferrer() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=store&utm_campaign=launch"));
		// Delivery is only queued; idling the main looper runs the receiver before the static
		// field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=store&utm_campaign=launch", RingtossInfo.Referrer);
	}
}
