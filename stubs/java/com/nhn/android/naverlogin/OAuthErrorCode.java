// Stand-in for the Naver login SDK (not served): the last error of OAuthLogin, with its OAuth code.
package com.nhn.android.naverlogin;

public enum OAuthErrorCode {
	NONE(""), CLIENT_INFO_MISSING("invalid_client"), NO_REFRESH_TOKEN("invalid_request"),
	INVALID_GRANT("invalid_grant"), INVALID_TOKEN("invalid_token");

	private final String code;

	OAuthErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
