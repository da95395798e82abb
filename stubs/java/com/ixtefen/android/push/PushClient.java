// Stand-in for the push SDK's PushClient (com.ixtefen.android.push; not served): the push registration
// request (app id, app key, tags) that GGPlatform.GGPushRegister registers.
package com.ixtefen.android.push;

public class PushClient {
	public static class PushRequest {
		public final int appId;
		public final String appKey;
		public final String tags;

		PushRequest(int appId, String appKey, String tags) {
			this.appId = appId;
			this.appKey = appKey;
			this.tags = tags;
		}
	}

	public static class PushRequestBuilder {
		private int appId;
		private String appKey;
		private String tags;

		public PushRequestBuilder setAppId(int appId) {
			this.appId = appId;
			return this;
		}

		public PushRequestBuilder setAppKey(String appKey) {
			this.appKey = appKey;
			return this;
		}

		public PushRequestBuilder setTags(String tags) {
			this.tags = tags;
			return this;
		}

		public PushRequest build() {
			return new PushRequest(appId, appKey, tags);
		}
	}
}
