// Stand-in for the BeeTalk game SDK's AuthMode (com.beetalk.sdk; not served): how a session authorises.
// The session hands it to the authorising app in the "auth_mode" extra.
package com.beetalk.sdk;

public enum AuthMode {
	LEGACY_ENABLED
}
