/*
 * Sends debug messages to logcat under one fixed tag.
 */
package kr.co.callalin.util;

import android.util.Log;

public class NXLog {
	private static final String TAG = "NPAccount";

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
