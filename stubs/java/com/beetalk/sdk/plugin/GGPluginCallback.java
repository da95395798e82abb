// Stand-in for the BeeTalk game SDK's GGPluginCallback (com.beetalk.sdk.plugin; not served): receives the
// result of one GGPlatform call.
package com.beetalk.sdk.plugin;

public interface GGPluginCallback<T> {
	void onPluginResult(T result);
}
