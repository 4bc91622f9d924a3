package com.minolor.gemcoinsdk.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;

import com.minolor.gemcoinsdk.R;

/**
 * Registration with the Google account of the device: its address needs no verification code.
 */
public class GCGmailCreateAccountFragment extends GCCreateAccountFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.gc_fragment_gmail_registor;
	}

	@Override
	protected void initEmail(View view) {
		// Only the first Google account is used. With none, the box stays empty for the user to
		// type.
		Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
		if (accounts.length > 0) {
			// No code box is made, so submit sends a null verification code.
			emailBox.setText(accounts[0].name);
		}
	}
}
