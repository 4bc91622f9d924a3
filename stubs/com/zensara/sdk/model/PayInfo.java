package com.zensara.sdk.model;

import java.util.ArrayList;

/**
 * Stand-in for the Coda payment SDK (see CodaSDK): what a payment is for.
 */
public class PayInfo {

	private final String orderId;
	private final ArrayList<ItemInfo> items;

	public PayInfo(String apiKey, String orderId, short country, short currency, String environment, ArrayList<ItemInfo> items) {
		this.orderId = orderId;
		this.items = items;
	}

	public String getOrderId() {
		return orderId;
	}

	public ArrayList<ItemInfo> getItems() {
		return items;
	}
}
