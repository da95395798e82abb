// Stand-in for the payment SDK's GGPayResponseCallback (com.ixtefen.pay.android; not served): told how a
// payment started with GGAndroidPaymentPlatform.processPayment ended.
package com.ixtefen.pay.android;

import com.ixtefen.pay.android.data.TransactionInfo;
import com.ixtefen.pay.android.data.TransactionStatus;

public interface GGPayResponseCallback {
	void onPaymentProcessed(TransactionStatus status, Exception ex, TransactionInfo result);
}
