// Stand-in for the BeeTalk game SDK's SessionStatus (com.beetalk.sdk; not served): the states a login
// session passes through (see GGPlatform). A session that was built but never opened is CLOSED.
package com.beetalk.sdk;

public enum SessionStatus {
	OPENING(1), TOKEN_AVAILABLE(2), CLOSED(3), CLOSED_WITH_ERROR(4), INSPECTION_WITH_ERROR(5);

	private final int value;

	SessionStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
