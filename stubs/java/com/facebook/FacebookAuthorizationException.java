// Stand-in for the Facebook Android SDK 3.x (not served): the login screen returned no usable
// account, or the graph service refused the request's access token.
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
