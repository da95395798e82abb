// Stand-in for the Facebook Android SDK 3.x (not served): the error the stand-in graph service
// answers a request with (190: closed, revoked or expired access token).
package com.facebook;

public class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;
	private final RuntimeException exception;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.exception = new FacebookAuthorizationException("(#" + errorCode + ") " + errorMessage);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public RuntimeException getException() {
		return exception;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + errorCode + " " + errorMessage + "}";
	}
}
