/*
 * Stores the "referrer" extra of a received broadcast in the shared static RingtossInfo.Referrer,
 * replacing any earlier value.
 */
package com.callalin.devcat.ringtoss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		RingtossInfo.Referrer = intent.getExtras().getString("referrer");
	}
}
