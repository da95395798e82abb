package com.callalin.devcat.ringtoss;

import android.content.Intent;

/**
 * Keeps the last intent the game activity received, for the Twitter sign-in callback.
 */
public class Twitter {
	private static Twitter instance;
	private Intent intent;

	public static Twitter getInstance() {
		if (instance == null) {
			instance = new Twitter();
		}
		return instance;
	}

	public void SetIntent(Intent intent) {
		this.intent = intent;
	}
}
