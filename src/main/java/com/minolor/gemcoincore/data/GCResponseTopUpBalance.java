/*
 * Holds the balance and the top-up amount from a top-up reply, together with an email.
 */
package com.minolor.gemcoincore.data;

import org.json.JSONObject;

public class GCResponseTopUpBalance {

	private String email;
	private String balance;
	private String topupCash;	// 충전금액
	
	/**
	 * The email comes from the caller rather than the body, for replies that leave it out; the
	 * other two fields are read from body.
	 */
	public GCResponseTopUpBalance(String paramEmail, JSONObject body){
		
		this.email 		= paramEmail;
		this.balance 	= CashHistoryItem.getStringOrNull(body, "balance");
		this.topupCash 	= CashHistoryItem.getStringOrNull(body, "topupCash");
	}
	
	/**
	 * Here all three values are read from the body.
	 */
	public GCResponseTopUpBalance(JSONObject body) {
		
		this.email 		= CashHistoryItem.getStringOrNull(body, "email");
		this.balance 	= CashHistoryItem.getStringOrNull(body, "balance");
		this.topupCash 	= CashHistoryItem.getStringOrNull(body, "topupCash");
	}
	
	public String getBalance() {
		return balance;
	}
	public String getEmail() {
		return email;
	}
	public String getTopupCash() {
		return topupCash;
	}
	
	
}
