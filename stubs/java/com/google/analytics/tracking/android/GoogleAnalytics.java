// Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android, not served): one
// instance per application, one Tracker per tracking id, and the logger the trackers log their hits through.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Context context;
	private final Logger logger = new Logger();
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new GoogleAnalytics(app);
		}
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId, logger);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public Logger getLogger() {
		return logger;
	}
}
