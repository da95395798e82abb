// Stand-in for the payment SDK's GGAndroidPaymentPlatform (com.ixtefen.pay.android; not served). It takes
// no payments: processPayment checks the payment (platform initialised for its app id, a buyer and a token)
// and opens the payment screen (action "com.ixtefen.pay.android.PAY", extras transaction_id, app_id,
// buyer_id, currency, environment) for result with the caller's request code; when the caller hands the
// result back to onActivityResult, the payment ends unpaid. Every end is CLOSED_WITH_ERROR, with an
// exception saying why, or with none when the payment screen returned nothing (the user cancelled).
package com.ixtefen.pay.android;

import android.app.Activity;
import android.content.Intent;

import com.beetalk.sdk.SDKConstants;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.data.TransactionInfo;
import com.ixtefen.pay.android.data.TransactionStatus;
import com.ixtefen.pay.android.ndk.GGMobilePaymentPlatform;

import java.util.UUID;

public class GGAndroidPaymentPlatform {
	private static SDKConstants.GGEnvironment environment = SDKConstants.GGEnvironment.PRODUCTION;
	private static TransactionInfo pending;
	private static GGPayResponseCallback pendingCallback;

	public static void GGSetEnvironment(SDKConstants.GGEnvironment e) {
		environment = e;
	}

	public static void processPayment(Activity activity, GGPayment payment, GGPayResponseCallback callback, int requestCode) {
		String appId = GGMobilePaymentPlatform.initializedAppId();
		String refused = null;
		if (appId == null) {
			refused = "payment platform not initialised";
		} else if (!appId.equals(payment.appId)) {
			refused = "payment for app " + payment.appId + " but the platform was initialised for app " + appId;
		} else if (payment.buyerId == null || payment.buyerId.isEmpty() || payment.token == null || payment.token.isEmpty()) {
			refused = "payment without a buyer or token";
		}
		if (refused != null) {
			callback.onPaymentProcessed(TransactionStatus.CLOSED_WITH_ERROR, new Exception(refused), null);
			return;
		}
		pending = new TransactionInfo(UUID.randomUUID().toString(), 0);
		pendingCallback = callback;
		Intent intent = new Intent("com.ixtefen.pay.android.PAY");
		intent.putExtra("transaction_id", pending.getTransactionId());
		intent.putExtra("app_id", payment.appId);
		intent.putExtra("buyer_id", payment.buyerId);
		intent.putExtra("currency", payment.virtualCurrencyName);
		intent.putExtra("environment", environment.name());
		activity.startActivityForResult(intent, requestCode);
	}

	public static void onActivityResult(Intent data) {
		if (pending == null) {
			return;
		}
		TransactionInfo info = pending;
		GGPayResponseCallback callback = pendingCallback;
		pending = null;
		pendingCallback = null;
		callback.onPaymentProcessed(TransactionStatus.CLOSED_WITH_ERROR,
				data == null ? null : new Exception("transaction " + info.getTransactionId() + " unpaid: no payment was received"), info);
	}
}
