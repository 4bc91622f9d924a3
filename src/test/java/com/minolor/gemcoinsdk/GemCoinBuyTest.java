package com.minolor.gemcoinsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.minolor.gemcoincore.data.GCPayItemParcelable;

import org.junit.Test;

public class GemCoinBuyTest extends GemCoinTestBase {

	/**
	 * Waits until the balance text is filled, since it arrives from the server after the screen
	 * shows.
	 */
	private GemCoinActivity buy(long price) throws Exception {
		GemCoinManager.startBuyItem(game, new GCPayItemParcelable("gid_1", "Gem pack", price, "uuid-1", ""), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		GemCoinActivity activity = startedGemCoin();
		waitFor(() -> shown(activity, R.id.gc_text_my_coin) && text(activity, R.id.gc_text_my_coin).length() > 0);
		return activity;
	}

	@Test
	public void buysWithEnoughBalanceAndReportsSixteen() throws Exception {
		loggedIn("ann@example.com", "secret1");
		server.credit("ann@example.com", 500);

		GemCoinActivity activity = buy(300);
		assertEquals("Gem pack", text(activity, R.id.gc_text_item_name));
		assertEquals("500", text(activity, R.id.gc_text_my_coin));
		click(activity, R.id.gc_btn_buyitem);
		waitFor(() -> shown(activity, R.id.gc_text_mybalance));

		assertEquals("200", text(activity, R.id.gc_text_mybalance));
		assertEquals(200, server.balance("ann@example.com"));
		click(activity, R.id.btn_return_game);
		assertTrue(activity.isFinishing());
		// 16 is the result code the game receives after a completed purchase.
		assertEquals(16, shadowOf(activity).getResultCode());
	}

	@Test
	public void aShortBalanceIsRefusedBeforePayment() throws Exception {
		loggedIn("ann@example.com", "secret1");
		// 299 is one coin short of 300: no buy button, the alert shows and the balance is
		// untouched.
		server.credit("ann@example.com", 299);

		GemCoinActivity activity = buy(300);
		assertFalse(shown(activity, R.id.gc_btn_buyitem));
		assertTrue(shown(activity, R.id.gc_balance_alert_err));
		assertEquals(299, server.balance("ann@example.com"));
	}

	@Test
	public void aBalanceEqualToThePriceMayBuy() throws Exception {
		loggedIn("ann@example.com", "secret1");
		// A balance exactly equal to the price is enough, so the comparison is not strict.
		server.credit("ann@example.com", 300);

		GemCoinActivity activity = buy(300);
		assertTrue(shown(activity, R.id.gc_btn_buyitem));
		assertFalse(shown(activity, R.id.gc_balance_alert_err));
	}
}
