// Stand-in for Google Analytics for Android v3's MapBuilder (not served): builds a hit's parameters
// (measurement protocol names) from the arguments given; null arguments are left out.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> params = new HashMap<String, String>();

	private MapBuilder(String hitType) {
		params.put("&t", hitType);
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder("event").set("&ec", category).set("&ea", action).set("&el", label)
				.set("&ev", value);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
			Double tax, Double shipping, String currencyCode) {
		return new MapBuilder("transaction").set("&ti", transactionId).set("&ta", affiliation)
				.set("&tr", revenue).set("&tt", tax).set("&ts", shipping).set("&cu", currencyCode);
	}

	public static MapBuilder createItem(String transactionId, String name, String sku, String category,
			Double price, Long quantity, String currencyCode) {
		return new MapBuilder("item").set("&ti", transactionId).set("&in", name).set("&ic", sku)
				.set("&iv", category).set("&ip", price).set("&iq", quantity).set("&cu", currencyCode);
	}

	/**
	 * A null value is left out here, while the library's MapBuilder stores it under its key.
	 */
	public MapBuilder set(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
		return this;
	}

	private MapBuilder set(String key, Object value) {
		return set(key, value == null ? null : value.toString());
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(params);
	}
}
