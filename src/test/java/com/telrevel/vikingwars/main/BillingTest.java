package com.telrevel.vikingwars.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStore;
import com.android.vending.billing.PurchaseActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import host.AndroidHost;
import host.AppTestBase;
import host.NativeGame;

public class BillingTest extends AppTestBase {

	private PlayStore store;

	@Before
	public void playStore() {
		// Each test starts with a fresh Play Store on the device.
		store = AndroidHost.installPlayStore();
	}

	/** Runs the app until the Play Store's purchase screen has come and gone n times. */
	private void purchaseScreens(int n) throws Exception {
		device.until(() -> Collections.frequency(device.screens(), PurchaseActivity.class.getName()) == n
				&& device.current() instanceof Gems);
	}

	/** The game's verify calls that the app made. */
	private static java.util.List<String> verifies() {
		java.util.List<String> verifies = new java.util.ArrayList<String>();
		for (String call : NativeGame.calls()) {
			if (call.startsWith("verifyPurchase")) {
				verifies.add(call);
			}
		}
		return verifies;
	}

	/** Lets the app run a moment, for its requests to the store to come back. */
	private void settle() throws Exception {
		// Waits in real time, because the store's answers arrive off the main thread.
		long end = System.currentTimeMillis() + 500;
		device.until(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void buyGiftAndPopUpShopReachThePlayStoreAndEndUnpaid() throws Exception {
		startGame();
		GemsJNI.inAppBilling(5);
		purchaseScreens(1);
		GemsJNI.inAppBillingGift(6, 42);
		purchaseScreens(2);
		GemsJNI.inAppBillingInPopupShop(20001, 3);
		purchaseScreens(3);
		settle();

		// Gift 6 and pop-up shop item 20001 map to their own product ids; the 42 and the 3 do not
		// appear in them.
		assertEquals(Arrays.asList("gid_5", "gid_gift_6", "gid_20001"), store.buyRequests());
		assertEquals(0, store.ownedCount());
		assertTrue(NativeGame.calls().toString(), verifies().isEmpty());
	}

	@Test
	public void aPurchaseWithoutGooglesSignatureIsRefusedBeforeTheGamesVerify() throws Exception {
		// The store already owns a gid_5 purchase when the game starts.
		store.recordPurchase("co.id.vikingwars", "gid_5");
		startGame();
		GemsJNI.checkInventory();
		settle();
		GemsJNI.inAppBilling(5);
		settle();

		// The owned purchase is never handed to the game's verify, and it does not stop the new
		// buy request from reaching the store.
		assertEquals(Arrays.asList("gid_5"), store.buyRequests());
		assertEquals(1, store.ownedCount());
		assertTrue(NativeGame.calls().toString(), verifies().isEmpty());
	}

	@Test
	public void aVerifyResultForThePendingOrderConsumesIt() throws Exception {
		String orderId = store.recordPurchase("co.id.vikingwars", "gid_5");
		startGame();
		settle();

		// A result for another order id leaves the owned purchase unconsumed.
		GemsJNI.verifyPurchaseResult(0, "GPA.other");
		settle();
		assertEquals(1, store.ownedCount());

		GemsJNI.verifyPurchaseResult(0, orderId);
		// Only the result with the pending order id consumes the purchase.
		device.until(() -> store.ownedCount() == 0);
	}

	@Test
	public void theInventoryReplayFindsNothingInAnEmptyStore() throws Exception {
		startGame();
		GemsJNI.checkInventory();
		settle();
		assertTrue(store.buyRequests().isEmpty());
		assertTrue(verifies().isEmpty());
	}
}
