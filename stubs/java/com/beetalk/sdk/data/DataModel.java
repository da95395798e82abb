// Stand-in for the BeeTalk game SDK's DataModel (com.beetalk.sdk.data; not served): the results of the
// user-info and friend calls of GGPlatform.
package com.beetalk.sdk.data;

import com.beetalk.sdk.plugin.PluginResult;

import java.util.List;

public class DataModel {
	public static class UserInfo {
		public String openID;
		public String nickName;
		public String iconURL;
		public int gender;
	}

	public static class UserInfoRet extends PluginResult {
		public UserInfo userInfo;
		public int platform;
	}

	public static class FriendIDsRet extends PluginResult {
		public List<String> ids;
	}

	public static class FriendsInfoRet extends PluginResult {
		public List<UserInfo> info;
	}
}
