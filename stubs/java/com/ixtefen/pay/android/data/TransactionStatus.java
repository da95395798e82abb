// Stand-in for the payment SDK's TransactionStatus (com.ixtefen.pay.android.data; not served). The stand-in
// takes no payments, so the only end a payment reaches is CLOSED_WITH_ERROR.
package com.ixtefen.pay.android.data;

public enum TransactionStatus {
	CLOSED_WITH_ERROR(3);

	private final int value;

	TransactionStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
