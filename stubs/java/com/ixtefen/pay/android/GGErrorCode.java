// Stand-in for the payment SDK's GGErrorCode (com.ixtefen.pay.android; not served): the result codes that
// the BeeTalk stand-in (GGPlatform, GGLoginSession) reports.
package com.ixtefen.pay.android;

public enum GGErrorCode {
	SUCCESS(0), LOGIN_FAILED(1), APP_NOT_INSTALLED(2);

	private final int code;

	GGErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
