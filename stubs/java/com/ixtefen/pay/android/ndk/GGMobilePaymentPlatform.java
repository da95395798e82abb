// Stand-in for the payment SDK's native bridge GGMobilePaymentPlatform (com.ixtefen.pay.android.ndk; not
// served): initialize keeps the app id that GGAndroidPaymentPlatform.processPayment then takes payments for.
package com.ixtefen.pay.android.ndk;

import android.app.Activity;

public class GGMobilePaymentPlatform {
	private static String appId;

	public static void initialize(Activity activity, String id) {
		appId = id;
	}

	/** The app id given to initialize, or null before it (read by GGAndroidPaymentPlatform). */
	public static String initializedAppId() {
		return appId;
	}
}
