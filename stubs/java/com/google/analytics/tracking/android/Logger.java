// Stand-in for Google Analytics for Android v3's Logger (not served): writes through android.util.Log
// what is at or above its level (WARNING until set).
package com.google.analytics.tracking.android;

import android.util.Log;

public class Logger {
	public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

	static final String TAG = "GAV3";

	private volatile LogLevel level = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		this.level = level;
	}

	void info(String message) {
		if (level.compareTo(LogLevel.INFO) <= 0) {
			Log.i(TAG, message);
		}
	}
}
