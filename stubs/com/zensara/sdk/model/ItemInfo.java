package com.zensara.sdk.model;

/**
 * Stand-in for the Coda payment SDK (see CodaSDK): one item of a payment.
 */
public class ItemInfo {

	private final double price;

	public ItemInfo(String code, String name, double price, short type) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}
}
