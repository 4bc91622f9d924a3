/*
 * Pairs an account with a package name; isEmpty is true when either is null or empty, and isSameAs
 * compares both fields with equals.
 */
package com.minolor.gemstore.sdk.data;

public final class AgreementKey {

	/*
	 * account
	 */
	public String account = "";
	/*
	 * package_name
	 */
	public String packageName = "";

	public final boolean isEmpty() {
		return (account == null || account.length() == 0
				|| packageName == null || packageName.length() == 0);
	}
	
	private boolean isSameAs(AgreementKey agreementKey) {
		return (this.account.equals(agreementKey.account) && this.packageName
				.equals(agreementKey.packageName));
	}

}
