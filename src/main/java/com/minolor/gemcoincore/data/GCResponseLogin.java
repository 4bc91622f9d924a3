/*
 * Captures the fields of a login reply, all as strings: login key, member number, name, email and
 * status. Each is null when its key is absent or unreadable, so callers must check before use. The
 * setters let callers overwrite any field later.
 */
package com.minolor.gemcoincore.data;

import org.json.JSONObject;

public class GCResponseLogin {

	protected String loginKey;		// 시스템 인증키
	protected String cn	;			// 회원번호
	protected String name;			// 회원명
	protected String email;			// 이메일
	/**
	 * No fixed set of status values is checked here; whatever string the body holds is kept.
	 */
	protected String status;
	

	public GCResponseLogin(JSONObject body){
		
		this.loginKey = CashHistoryItem.getStringOrNull(body, "loginKey");
		this.cn = CashHistoryItem.getStringOrNull(body,"cn");
		this.name = CashHistoryItem.getStringOrNull(body, "name");
		this.email = CashHistoryItem.getStringOrNull(body, "email") ;
		this.status = CashHistoryItem.getStringOrNull(body, "status");
		
	}
	
	public String getCn() {
		return cn;
	}
	public String getEmail() {
		return email;
	}
	public String getLoginKey() {
		return loginKey;
	}
	public String getName() {
		return name;
	}
	public String getStatus() {
		return status;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	
}
