/*
 * Reads email and balance from a balance reply; both stay strings, are null when missing, and
 * never change after construction.
 */
package com.minolor.gemcoincore.data;

import org.json.JSONObject;

public class GCResponseBalance {

	private String email;
	private String balance;
	
	public GCResponseBalance(JSONObject body) {
		
		this.email 		= CashHistoryItem.getStringOrNull(body, "email");
		this.balance 	= CashHistoryItem.getStringOrNull(body, "balance");
	}
	
	public String getBalance() {
		return balance;
	}
	public String getEmail() {
		return email;
	}
	
	
}
