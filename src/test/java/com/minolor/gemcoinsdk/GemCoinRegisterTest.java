package com.minolor.gemcoinsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.ActivityInfo;

import com.minolor.gemcoincore.GCManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GemCoinRegisterTest extends GemCoinTestBase {

	/**
	 * Opens login, goes to sign-up, then picks the given way to register.
	 */
	private GemCoinActivity openForm(int button) {
		GemCoinManager.startLogin(game, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
		GemCoinActivity activity = startedGemCoin();
		click(activity, R.id.btn_sign_up);
		click(activity, button);
		return activity;
	}

	private void fillPasswords(GemCoinActivity activity, String password) {
		type(activity, R.id.edit_pwd, password);
		type(activity, R.id.edit_re_pwd, password);
	}

	@Test
	public void createsAnAccountWithTheMailedCodeAndLogsIn() throws Exception {
		GemCoinActivity activity = openForm(R.id.btn_create_account);
		// The code field stays hidden until a code has been sent.
		assertFalse(shown(activity, R.id.gs_verification_view));
		type(activity, R.id.edit_email, "cat@example.com");
		click(activity, R.id.btn_send_verification_code);
		waitFor(() -> shown(activity, R.id.gs_verification_view));

		// The code the server mailed to this address.
		type(activity, R.id.edit_verification_code, server.mailedCode("cat@example.com"));
		fillPasswords(activity, "secret1");
		click(activity, R.id.btn_agree_to_submit);
		waitFor(() -> shown(activity, R.id.gc_btn_ok));
		assertEquals("cat@example.com", text(activity, R.id.gc_text_email));

		click(activity, R.id.gc_btn_ok);
		waitFor(activity::isFinishing);
		// Registration ends as a login: the same 64 result, and the email is stored.
		assertEquals(64, shadowOf(activity).getResultCode());
		assertEquals("cat@example.com", GCManager.getInstance().getLoginEmail(game));
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		GemCoinActivity activity = openForm(R.id.btn_create_account);
		type(activity, R.id.edit_email, "cat@example.com");
		click(activity, R.id.btn_send_verification_code);
		waitFor(() -> shown(activity, R.id.gs_verification_view));
		type(activity, R.id.edit_verification_code, "wrong");
		fillPasswords(activity, "secret1");
		click(activity, R.id.btn_agree_to_submit);
		// A wrong code is reported by toast, not by a field alert, and no account is created.
		waitFor(() -> "The verification code is wrong.".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(server.hasAccount("cat@example.com"));
	}

	@Test
	public void anEmptyCodeShowsTheFormsMessage() {
		GemCoinActivity activity = openForm(R.id.btn_create_account);
		type(activity, R.id.edit_email, "cat@example.com");
		fillPasswords(activity, "secret1");
		click(activity, R.id.btn_agree_to_submit);
		// With no code typed, the form blocks the submit before any request, so the alert is set
		// at once.
		assertEquals(activity.getString(R.string.gc_err_not_input_verification_code), text(activity, R.id.gc_verification_alert_err));
	}

	@Test
	public void registersTheDevicesGoogleAccount() throws Exception {
		// With one Google account on the device, the gmail form prefills its address.
		shadowOf(AccountManager.get(game)).addAccount(new Account("dan@gmail.com", "com.google"));
		GemCoinActivity activity = openForm(R.id.btn_gmail_account);
		assertEquals("dan@gmail.com", text(activity, R.id.edit_email));
		fillPasswords(activity, "secret1");
		click(activity, R.id.btn_agree_to_submit);
		waitFor(() -> shown(activity, R.id.gc_btn_ok));

		assertEquals("dan@gmail.com", text(activity, R.id.gc_text_email));
		assertTrue(server.hasAccount("dan@gmail.com"));
	}

	@Test
	public void passwordRulesShowTheFormsMessages() {
		GemCoinActivity activity = openForm(R.id.btn_gmail_account);
		type(activity, R.id.edit_email, "dan@gmail.com");
		// An empty password gives the length message first.
		click(activity, R.id.btn_agree_to_submit);
		assertEquals(activity.getString(R.string.gc_err_pwd_len), text(activity, R.id.gc_pwd_alert_err));

		// "secret-1" passes the length check but fails the form rule. "secret1" passes both.
		type(activity, R.id.edit_pwd, "secret-1");
		click(activity, R.id.btn_agree_to_submit);
		assertEquals(activity.getString(R.string.gc_err_pwd_form), text(activity, R.id.gc_pwd_alert_err));

		type(activity, R.id.edit_pwd, "secret1");
		// A valid password with a different repeat puts the mismatch message on the repeat field.
		type(activity, R.id.edit_re_pwd, "secret2");
		click(activity, R.id.btn_agree_to_submit);
		assertEquals(activity.getString(R.string.gc_err_pwd_verify), text(activity, R.id.gc_re_pwd_alert_err));
	}
}
