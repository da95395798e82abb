// Stand-in for the push SDK's PushNotificationStateListener (com.ixtefen.android; not served): told the
// device's registration id (onRegistered) and the platform registration's outcome (onRegisteredWithPlatform,
// null or an error text); see GGPlatform.GGPushRegister.
package com.ixtefen.android;

public interface PushNotificationStateListener {
	void onRegistered(String regID);

	void onRegisteredWithPlatform(String errorMessage);

	void onUnRegisteredWithPlatform();

	void onUnregistered();
}
