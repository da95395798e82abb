// Stand-in for the Facebook Android SDK 3.x (not served): the Facebook login screen. Session starts
// it for result (request code 64206) with the extra "permissions" (ArrayList<String>) and, when an
// open session asks for more permissions, "id". Whoever plays the user signs in here: the screen
// finishes with RESULT_OK and the account's String extras "id" and "name", or RESULT_CANCELED
// (also when the user leaves it with Back). The app hands the result to Session.onActivityResult.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
	}
}
