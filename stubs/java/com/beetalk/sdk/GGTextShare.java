// Stand-in for the BeeTalk game SDK's GGTextShare (com.beetalk.sdk; not served): what
// GGPlatform.GGSendGameToSession shares (thumbnail, app id, title, description, media tag, scene).
package com.beetalk.sdk;

public class GGTextShare {
	final byte[] thumb;
	final int appId;
	final String title;
	final String desc;
	final String mediaTag;
	final int scene;

	private GGTextShare(Builder b) {
		thumb = b.thumb;
		appId = b.appId;
		title = b.title;
		desc = b.desc;
		mediaTag = b.mediaTag;
		scene = b.scene;
	}

	public static class Builder {
		private final byte[] thumb;
		private final int appId;
		private String title;
		private String desc;
		private String mediaTag;
		private int scene;

		public Builder(byte[] thumb, int appId) {
			this.thumb = thumb;
			this.appId = appId;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setDesc(String desc) {
			this.desc = desc;
			return this;
		}

		public Builder setMediaTag(String mediaTag) {
			this.mediaTag = mediaTag;
			return this;
		}

		public Builder setScene(int scene) {
			this.scene = scene;
			return this;
		}

		public GGTextShare build() {
			return new GGTextShare(this);
		}
	}
}
