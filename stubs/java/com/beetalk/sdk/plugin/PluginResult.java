// Stand-in for the BeeTalk game SDK's PluginResult (com.beetalk.sdk.plugin; not served): a call's outcome,
// flag = a GGErrorCode code (SUCCESS or the reason it failed) and a message saying what happened.
package com.beetalk.sdk.plugin;

public class PluginResult {
	public int flag;
	public String message;
}
