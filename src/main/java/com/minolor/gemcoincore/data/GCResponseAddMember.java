/*
 * Reads the cn and email strings of a member-creation reply through
 * CashHistoryItem.getStringOrNull, each null when its key is absent or unreadable.
 */
package com.minolor.gemcoincore.data;

import org.json.JSONObject;

public class GCResponseAddMember {

	protected String cn;
	protected String email;
	public GCResponseAddMember(JSONObject body){
		
		this.cn = CashHistoryItem.getStringOrNull(body, "cn");
		this.email = CashHistoryItem.getStringOrNull(body, "email");
	}
	public String getCn() {
		return cn;
	}
	public String getEmail() {
		return email;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	
}
