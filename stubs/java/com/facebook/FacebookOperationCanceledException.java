// Stand-in for the Facebook Android SDK 3.x (not served): the user left the login screen without
// signing in.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
