// Stand-in for Google Analytics for Android v3's Tracker (not served): keeps the fields that are set and
// merges them into each hit it sends. There is no collection server here: a sent hit is logged (at INFO)
// with all its parameters. A field set on the tracker goes out with every later hit until it is set to null.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final Logger logger;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId, Logger logger) {
		this.logger = logger;
		fields.put("&tid", trackingId);
	}

	public synchronized void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(fields);
		if (params != null) {
			hit.putAll(params);
		}
		logger.info("Hit " + hit);
	}
}
