package com.minolor.gemcoinsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.data.GCPayItemParcelable;

import org.junit.Test;

public class GemCoinLoginTest extends GemCoinTestBase {

	private GemCoinActivity startLogin() {
		GemCoinManager.startLogin(game, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
		return startedGemCoin();
	}

	@Test
	public void logsInWithTheRememberedId() throws Exception {
		loggedIn("ann@example.com", "secret1");
		// Logout clears getLoginEmail, yet the login form below is still prefilled with the last
		// id.
		GCManager.getInstance().gcLogout(game);
		assertFalse(GCManager.getInstance().isLogin(game));

		GemCoinActivity activity = startLogin();
		assertEquals("ann@example.com", text(activity, R.id.edit_email));
		type(activity, R.id.edit_pwd, "secret1");
		click(activity, R.id.btn_login);
		waitFor(activity::isFinishing);

		// 64 is the result code the game receives after a completed login.
		assertEquals(64, shadowOf(activity).getResultCode());
		assertTrue(GCManager.getInstance().isLogin(game));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// Registered with secret1, but the login below uses secret2.
		call(l -> GCManager.getInstance().requestAddMember(game, 1, "bob@example.com", null, "secret1", false, l));
		GemCoinActivity activity = startLogin();
		type(activity, R.id.edit_email, "bob@example.com");
		type(activity, R.id.edit_pwd, "secret2");
		click(activity, R.id.btn_login);
		waitFor(() -> shown(activity, R.id.gc_pwd_alert_err));

		// The alert shows the server's own message text.
		assertEquals("The e-mail or the password is wrong.", text(activity, R.id.gc_pwd_alert_err));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anEmptyEmailShowsTheFormsMessage() {
		GemCoinActivity activity = startLogin();
		// The form catches the empty email before any request, so the alert is set without
		// waiting.
		click(activity, R.id.btn_login);
		assertEquals(activity.getString(R.string.gc_err_email_form), text(activity, R.id.gc_edit_alert_err));
	}

	@Test
	public void aLoginTheServerNoLongerKnowsIsAskedForAgain() throws Exception {
		loggedIn("ann@example.com", "secret1");
		// A login key the server does not know: the buy screen's request is refused, the SDK logs
		// out and it shows the login form.
		GcSettings.setLoginKey("stale-login-key");

		GemCoinManager.startBuyItem(game, new GCPayItemParcelable("gid_1", "Gem pack", 100L, "uuid-1", ""), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		GemCoinActivity activity = startedGemCoin();
		waitFor(() -> !GCManager.getInstance().isLogin(game));
		// One more idle so the screen switches after the logout.
		idle();

		assertTrue(shown(activity, R.id.btn_login));
		assertFalse(shown(activity, R.id.gc_btn_buyitem));
	}

	@Test
	public void logoutForgetsTheLogin() throws Exception {
		loggedIn("ann@example.com", "secret1");
		assertTrue(GCManager.getInstance().isLogin(game));

		GCManager.getInstance().gcLogout(game);

		assertFalse(GCManager.getInstance().isLogin(game));
		assertEquals("", GCManager.getInstance().getLoginEmail(game));
		assertTrue(shown(startLogin(), R.id.btn_login));
	}
}
