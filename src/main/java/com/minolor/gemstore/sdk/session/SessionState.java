package com.minolor.gemstore.sdk.session;

import com.minolor.gemstore.sdk.data.AgreementKey;

/**
 * What GSManager holds for the process: the license key (account), the mode (status) and the
 * GemStore login adopted as the session user, which is an empty key until one is seen.
 */
public final class SessionState {

	/**
	 * Defaults hold until set. loginInfo is never null unless a caller sets it so.
	 */
	private String account = "";
	private int status = 0;
	private AgreementKey loginInfo = new AgreementKey();

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public AgreementKey getLoginInfo() {
		return loginInfo;
	}

	/**
	 * Keeps the reference as given.
	 */
	public void setLoginInfo(AgreementKey loginInfo) {
		this.loginInfo = loginInfo;
	}
}
