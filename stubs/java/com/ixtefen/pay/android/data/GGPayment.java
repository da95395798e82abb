// Stand-in for the payment SDK's GGPayment (com.ixtefen.pay.android.data; not served): who pays for what,
// read by GGAndroidPaymentPlatform.processPayment.
package com.ixtefen.pay.android.data;

public class GGPayment {
	public final String appId;
	public final String buyerId;
	public final String token;
	public final int serverId;
	public final int roleId;
	public final int platform;
	public final String virtualCurrencyName;

	private GGPayment(GGPaymentBuilder b) {
		appId = b.appId;
		buyerId = b.buyerId;
		token = b.token;
		serverId = b.serverId;
		roleId = b.roleId;
		platform = b.platform;
		virtualCurrencyName = b.virtualCurrencyName;
	}

	public static class GGPaymentBuilder {
		private String appId;
		private String buyerId;
		private String token;
		private int serverId;
		private int roleId;
		private int platform;
		private String virtualCurrencyName;

		public GGPaymentBuilder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public GGPaymentBuilder setBuyerId(String buyerId) {
			this.buyerId = buyerId;
			return this;
		}

		public GGPaymentBuilder setToken(String token) {
			this.token = token;
			return this;
		}

		public GGPaymentBuilder setServerId(int serverId) {
			this.serverId = serverId;
			return this;
		}

		public GGPaymentBuilder setRoleId(int roleId) {
			this.roleId = roleId;
			return this;
		}

		public GGPaymentBuilder setPlatform(int platform) {
			this.platform = platform;
			return this;
		}

		public GGPaymentBuilder setVirtualCurrencyName(String name) {
			this.virtualCurrencyName = name;
			return this;
		}

		public GGPayment build() {
			return new GGPayment(this);
		}
	}
}
