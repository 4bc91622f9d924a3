package com.mimopay;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the Mimopay payment SDK (vouchers and carrier billing in Indonesia), which can't be
 * had here. No payment gateway is reached: every request reports, off the UI thread as the SDK
 * does, that the payment was not made.
 */
public class Mimopay {

	private final String transactionId;
	private final String currency;
	private final MimopayInterface listener;

	public Mimopay(Context context, String emailOrUserId, String merchantCode, String productName, String transactionId,
			String secretKeyStaging, String secretKeyGateway, String currency, MimopayInterface listener) {
		this.transactionId = transactionId;
		this.currency = currency;
		this.listener = listener;
	}

	public void enableLog(boolean enable) {
	}

	public void enableGateway(boolean enable) {
	}

	public void executeTopup(String channel, String code) {
		notPaid(channel + " voucher");
	}

	public void executeXLHrn(String code) {
		notPaid("XL voucher");
	}

	public void executeUPointAirtime(String amount, String phoneNumber, boolean quiet) {
		notPaid("UPoint " + amount + " " + currency);
	}

	public void executeXLAirtime(String amount, String phoneNumber, boolean quiet) {
		notPaid("XL airtime " + amount + " " + currency);
	}

	private void notPaid(String what) {
		final ArrayList<String> params = new ArrayList<String>();
		params.add(transactionId);
		params.add("Gagal");
		params.add(what + ": payment not made");
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onReturn("FAILED", params);
			}
		}).start();
	}
}
