package com.zensara.sdk.model;

/**
 * Stand-in for the Coda payment SDK (see CodaSDK): the result of a payment; result code 0 means
 * paid.
 */
public class PayResult {

	private final int resultCode;
	private final double totalPrice;
	private final String txnId;

	public PayResult(int resultCode, double totalPrice, String txnId) {
		this.resultCode = resultCode;
		this.totalPrice = totalPrice;
		this.txnId = txnId;
	}

	public int getResultCode() {
		return resultCode;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public String getTxnId() {
		return txnId;
	}
}
