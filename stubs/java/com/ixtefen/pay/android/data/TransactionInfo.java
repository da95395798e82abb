// Stand-in for the payment SDK's TransactionInfo (com.ixtefen.pay.android.data; not served): the
// transaction a payment opened and the app points it credited (0: the stand-in takes no payments).
package com.ixtefen.pay.android.data;

public class TransactionInfo {
	private final String transactionId;
	private final Integer appPoints;

	public TransactionInfo(String transactionId, Integer appPoints) {
		this.transactionId = transactionId;
		this.appPoints = appPoints;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public Integer getAppPoints() {
		return appPoints;
	}
}
