// Stand-in for Google Play services' GoogleCloudMessaging (GCM, not served): tells the message type of a
// received intent, and registers the app for push with sender ids. There is no GCM server here, so the
// registration id is derived from the app's package and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new GoogleCloudMessaging(app);
		}
		return instance;
	}

	/** The type of a message GCM delivered, or null when the intent is no GCM message. */
	public String getMessageType(Intent intent) {
		if (intent == null || !RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	/** Blocks like a network call, so it must not run on the main thread. */
	public String register(String... senderIds) throws IOException {
		checkNotMainThread();
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender ids");
		}
		StringBuilder senders = new StringBuilder();
		for (String senderId : senderIds) {
			if (senderId == null || senderId.length() == 0) {
				throw new IOException("INVALID_SENDER");
			}
			if (senders.length() > 0) {
				senders.append(',');
			}
			senders.append(senderId);
		}
		String regId;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((context.getPackageName() + ":" + senders).getBytes("UTF-8"));
			regId = "APA91" + Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		return regId;
	}

	private static void checkNotMainThread() throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IOException("MAIN_THREAD");
		}
	}
}
