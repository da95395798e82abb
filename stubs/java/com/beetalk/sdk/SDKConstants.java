// Stand-in for the BeeTalk game SDK's SDKConstants (com.beetalk.sdk; not served): the environment, the
// request code of the bind flow and the debug switch (GGPlatform logs its steps only in debug mode).
package com.beetalk.sdk;

public class SDKConstants {
	public enum GGEnvironment {
		TEST, PRODUCTION
	}

	public static final int OBTAIN_BIND_SESSION_REQUEST_CODE = 0xb1d;

	static boolean debug;

	public static void setDebugMode(boolean on) {
		debug = on;
	}
}
