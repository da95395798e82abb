// Stand-in for the BeeTalk game SDK's native bridge GGMobileGamePlatform (com.beetalk.sdk.ndk; not served):
// keeps the activity that native game code would call the platform through.
package com.beetalk.sdk.ndk;

import android.app.Activity;

public class GGMobileGamePlatform {
	static Activity activity;

	public static void initialize(Activity act) {
		activity = act;
	}
}
