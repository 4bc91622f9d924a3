package util.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStore;
import com.android.vending.billing.PurchaseActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	/**
	 * Generated once and kept for all tests in the class; every signature here is checked against
	 * it.
	 */
	private static KeyPair key;
	private Activity activity;
	private final Object[] answer = new Object[2];

	@Before
	public void makeKey() throws Exception {
		if (key == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			key = generator.generateKeyPair();
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String publicKey() {
		// The X.509 encoding of the public key in one line of Base64.
		return Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	private static String sign(KeyPair with, String data) throws Exception {
		// The algorithm Security.verifyPurchase checks signatures against.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(with.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private IabHelper setUp() {
		IabHelper helper = new IabHelper(activity, publicKey());
		// answer[0] holds the setup result, answer[1] the purchase result.
		helper.startSetup(result -> answer[0] = result);
		shadowOf(Looper.getMainLooper()).idle();
		return helper;
	}

	private static void waitFor(Object[] slot) throws Exception {
		// Up to 500 rounds of 10 ms, about 5 s; on timeout it returns quietly and the caller's
		// assertion fails on null.
		for (int i = 0; i < 500 && slot[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void setupNeedsThePlayStoresBillingService() {
		// a device without the Play Store can't bind its billing service
		shadowOf(activity.getApplication()).declareActionUnbindable(PlayStore.BIND_ACTION);
		setUp();
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, ((IabResult) answer[0]).getResponse());
	}

	@Test
	public void aPurchaseThePlayStoreLeavesUnpaidIsCancelled() {
		PlayStore store = AndroidHost.installPlayStore();
		IabHelper helper = setUp();
		assertTrue(((IabResult) answer[0]).isSuccess());
		helper.launchPurchaseFlow(activity, "gid_1", 10010, (result, purchase) -> answer[1] = result);
		assertEquals("gid_1", store.buyRequests().get(0));

		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		Activity purchaseScreen = Robolectric.buildActivity(PurchaseActivity.class, screen.intent).setup().get();
		// The purchase screen returns without payment, which the helper must report as cancelled.
		assertTrue(helper.handleActivityResult(screen.requestCode, shadowOf(purchaseScreen).getResultCode(), shadowOf(purchaseScreen).getResultIntent()));
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, ((IabResult) answer[1]).getResponse());
		// 10011 is not the request code of the flow just launched, and that flow has already
		// ended, so the result isn't handled.
		assertFalse(helper.handleActivityResult(10011, Activity.RESULT_OK, new Intent()));
	}

	@Test
	public void onlyPurchasesSignedWithTheAppsKeyPass() throws Exception {
		String data = "{\"orderId\":\"GPA.1\",\"productId\":\"gid_2\",\"purchaseToken\":\"t1\"}";
		assertTrue(Security.verifyPurchase(publicKey(), data, sign(key, data)));
		// Any change to the data, another key, an empty key or an empty signature must fail.
		assertFalse(Security.verifyPurchase(publicKey(), data.replace("gid_2", "gid_9"), sign(key, data)));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		assertFalse(Security.verifyPurchase(publicKey(), data, sign(generator.generateKeyPair(), data)));
		assertFalse(Security.verifyPurchase("", data, sign(key, data)));
		assertFalse(Security.verifyPurchase(publicKey(), data, ""));
	}

	@Test
	public void aPaidResultReachesTheListenerOnlyWithAGoodSignature() throws Exception {
		AndroidHost.installPlayStore();
		IabHelper helper = setUp();
		String data = "{\"productId\":\"gid_3\",\"purchaseToken\":\"t2\"}";
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(key, data));

		helper.launchPurchaseFlow(activity, "gid_3", 10010, (result, purchase) -> answer[1] = new Object[] { result, purchase });
		helper.handleActivityResult(10010, Activity.RESULT_OK, paid);
		Object[] good = (Object[]) answer[1];
		assertTrue(((IabResult) good[0]).isSuccess());
		assertEquals("gid_3", ((Purchase) good[1]).getSku());
		// The signed data carries no orderId, so it reads as empty.
		assertEquals("", ((Purchase) good[1]).getOrderId());

		helper.launchPurchaseFlow(activity, "gid_3", 10010, (result, purchase) -> answer[1] = result);
		// putExtra replaces the signature on the same intent, so only the signature differs from
		// the good case.
		helper.handleActivityResult(10010, Activity.RESULT_OK, paid.putExtra("INAPP_DATA_SIGNATURE", sign(key, "other")));
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) answer[1]).getResponse());
	}

	@Test
	public void ownedPurchasesAreListedAndConsumedOnce() throws Exception {
		PlayStore store = AndroidHost.installPlayStore();
		String orderId = store.recordPurchase(activity.getPackageName(), "gid_4");
		IabHelper helper = setUp();

		Object[] listed = new Object[1];
		helper.queryInventoryAsync((result, inventory) -> listed[0] = inventory);
		waitFor(listed);
		Purchase owned = ((Inventory) listed[0]).getPurchase("gid_4");
		assertEquals(orderId, owned.getOrderId());

		Object[] consumed = new Object[1];
		helper.consumeAsync(owned, (purchase, result) -> consumed[0] = result);
		waitFor(consumed);
		assertTrue(((IabResult) consumed[0]).isSuccess());
		// The consumed purchase leaves the store owning nothing, so consuming it again must report
		// it not owned.
		assertEquals(0, store.ownedCount());

		Object[] again = new Object[1];
		helper.consumeAsync(owned, (purchase, result) -> again[0] = result);
		waitFor(again);
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, ((IabResult) again[0]).getResponse());
		assertEquals("Error consuming sku gid_4 (response: item not owned)", ((IabResult) again[0]).getMessage());
	}
}
