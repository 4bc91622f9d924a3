package com.minolor.gemstore.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.minolor.gemstore.GemStoreApp;
import com.minolor.gemstore.sdk.api.HttpTransport;
import com.minolor.gemstore.sdk.data.GSAccessTokenStatus;
import com.minolor.gemstore.sdk.data.GSAppVersionInfo;
import com.minolor.gemstore.sdk.data.GSFriend;
import com.minolor.gemstore.sdk.data.GSIABProduct;
import com.minolor.gemstore.sdk.data.GSIABReceipt;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.data.GSUserInformation;
import com.minolor.gemstore.sdk.request.ApiClient;
import com.minolor.gemstore.sdk.session.SessionPrefs;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import host.GemStoreHost;

public class GSManagerTest extends GemStoreHost {

	private GSManager gemStore() {
		return GSManager.getInstance();
	}

	/** The user buys the product on the GemStore purchase screen; the game gets its result. */
	private String buy(Game game, String productKey) throws Exception {
		GSResponse started = call(l -> gemStore().startIABPurchaseFullScreen(game, 5, productKey, "payload-" + productKey, l));
		// 6001 is the answer for the purchase screen having been started, before any result
		// exists.
		assertEquals(6001, started.returnCode);
		// Waits for the purchase screen to be on top and not on its way out; tapping earlier would
		// miss its button.
		device.until(() -> device.current().getClass().getSimpleName().equals("InAppBillingSDK") && !device.current().isFinishing());
		device.tap("Buy");
		device.until(() -> device.current() == game);
		assertEquals(GSResponse.IAB_RESULT_CODE_FAILED, game.resultCode);
		return game.result.getStringExtra(GSResponse.IAB_RESULT_INTENT_DATA);
	}

	private static String transaction(String data) throws Exception {
		// The purchase data is a JSON array; the first entry's transactionID is what shop.pay
		// takes.
		return new JSONArray(data).getJSONObject(0).getString("transactionID");
	}

	@Test
	public void theModeChoosesTheLiveOrTheTestServer() throws Exception {
		Game game = startGame(GSManager.MODE_RELEASE);
		shop.setAppVersion(game.getPackageName(), "3", "1.3");
		call(l -> gemStore().requestGetAppVersionInfo(game, 1, l));
		gemStore().setMode(GSManager.MODE_TEST);
		call(l -> gemStore().requestGetAppVersionInfo(game, 1, l));
		// The same call goes to the live path, then, after setMode, to the path with "test" in it.
		assertEquals(List.of("/shop/api/ne_excute/ getAppVersionInfo", "/shop/api/test/ne_excute/ getAppVersionInfo"), shop.requests());
	}

	@Test
	public void isValidNamesTheFirstThingMissing() throws Exception {
		// Removes the GemStore app so that it can be installed only later, before logging in.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(GemStoreApp.PACKAGE);
		Game game = device.open(Game.class);
		// Each code below appears only once the cause of the previous one is removed: the empty
		// key gives 2006, then the placeholder key gives 2009, then init, the store app, the login
		// and the agreement follow.
		gemStore().setLicenseKey("");
		assertEquals(2006, gemStore().isValid(game).returnCode);
		gemStore().setLicenseKey("YOUR_GEMSTORE_LICENSE_KEY");
		assertEquals(2009, gemStore().isValid(game).returnCode);
		gemStore().init(game);
		assertEquals(2003, gemStore().isValid(game).returnCode);
		assertEquals(2001, gemStore().isValid(game, GSManager.VALID_OPTION_LOGIN).returnCode);
		host.AndroidHost.installGemStore();
		assertEquals(3001, logIn(game, "ann@example.com").returnCode);
		assertEquals(2008, gemStore().isValid(game).returnCode);
		agree(game, "Agree");
		assertEquals(0, gemStore().isValid(game).returnCode);
	}

	@Test
	public void theUserAgreesToTheTermsOnce() throws Exception {
		Game game = startGame(GSManager.MODE_TEST);
		logIn(game, "ann@example.com");
		// Disagreeing leaves no agreement; agreeing gives 9001 the first time and 9003 after that.
		assertEquals(9002, agree(game, "Disagree").returnCode);
		assertFalse(gemStore().hasUserAgreementInfo(game));
		assertEquals(9001, agree(game, "Agree").returnCode);
		assertTrue(gemStore().hasUserAgreementInfo(game));
		assertEquals(9003, agree(game, "Agree").returnCode);
	}

	@Test
	public void loginKeepsTheTokenTheServerIssued() throws Exception {
		Game game = startGame(GSManager.MODE_TEST);
		assertEquals(3001, logIn(game, "ann@example.com").returnCode);
		assertTrue(gemStore().isLogin(game));
		assertTrue(gemStore().getAccessTokenSaveTime(game) != null);
		// A second login gives 3003, not 3001.
		assertEquals(3003, logIn(game, "ann@example.com").returnCode);
		agree(game, "Agree");
		String token = SessionPrefs.getAccessToken(game);
		GSResponse again = call(l -> gemStore().requestGetLogin(game, 1, l));
		assertEquals(10, again.returnCode);
		// Asking for the login again must replace the stored token with a new one.
		assertFalse(token.equals(SessionPrefs.getAccessToken(game)));
	}

	@Test
	public void aLoginTheStoreRefusesFails() throws Exception {
		Game game = startGame(GSManager.MODE_TEST);
		assertEquals(3002, logIn(game, "nobody@example.com").returnCode);
		assertFalse(gemStore().isLogin(game));
	}

	@Test
	public void theAccessTokenStatusComesFromTheServer() throws Exception {
		Game game = readyGame();
		GSResponse status = call(l -> gemStore().checkValidAccessToken(game, 1, l));
		assertEquals(10, status.returnCode);
		assertEquals(1, ((GSAccessTokenStatus) status.value).getStateCode());
		SessionPrefs.saveAccessToken(game, "stale-token");
		status = call(l -> gemStore().checkValidAccessToken(game, 1, l));
		// The server judges the token sent: the saved one gives 1, a token it never issued gives
		// -61.
		assertEquals(-61, ((GSAccessTokenStatus) status.value).getStateCode());
	}

	@Test
	public void theProfileIsTheMembers() throws Exception {
		Game game = readyGame();
		GSResponse profile = call(l -> gemStore().requestUserInformation(game, 1, l));
		assertEquals(10, profile.returnCode);
		assertEquals("Ann", ((GSUserInformation) profile.value).id);
		assertEquals(SessionPrefs.getUniqueKey(game), ((GSUserInformation) profile.value).uniqueKey);
	}

	@Test
	public void theOwnershipCheckIsRefused() throws Exception {
		Game game = readyGame();
		assertEquals(4002, call(l -> gemStore().requestUserToAppAuthentication(game, 1, l)).returnCode);
	}

	@Test
	public void theAppVersionComesFromTheServer() throws Exception {
		Game game = startGame(GSManager.MODE_TEST);
		shop.setAppVersion(game.getPackageName(), "3", "1.3");
		GSResponse version = call(l -> gemStore().requestGetAppVersionInfo(game, 1, l));
		assertEquals(10, version.returnCode);
		assertEquals("1.3", ((GSAppVersionInfo) version.value).getVersionName());
	}

	@Test
	public void theProductListIsTheGames() throws Exception {
		Game game = readyGame();
		shop.addProduct(game.getPackageName(), "gem_100", "100 gems", 15000, false);
		// A product of another package must not appear in this game's list.
		shop.addProduct("other.game", "sword", "Sword", 5000, true);
		GSResponse list = call(l -> gemStore().requestIABProductList(game, 1, l));
		assertEquals(10, list.returnCode);
		List<?> products = (List<?>) list.value;
		assertEquals(1, products.size());
		assertEquals("100 gems", ((GSIABProduct) products.get(0)).subject);
		assertEquals(15000, ((GSIABProduct) products.get(0)).price);
	}

	@Test
	public void aPurchaseStaysUnpaidAndDoesNotVerify() throws Exception {
		Game game = readyGame();
		shop.addProduct(game.getPackageName(), "gem_100", "100 gems", 15000, false);
		String data = buy(game, "gem_100");
		// An unpaid purchase fails validation with 5003.
		assertEquals(5003, call(l -> gemStore().requestIABValidation(game, 1, data, l)).returnCode);
	}

	@Test
	public void aPurchasePaidAtTheStoreVerifies() throws Exception {
		Game game = readyGame();
		shop.addProduct(game.getPackageName(), "gem_100", "100 gems", 15000, false);
		String data = buy(game, "gem_100");
		shop.pay(transaction(data));
		GSResponse verified = call(l -> gemStore().requestIABValidation(game, 1, data, l));
		assertEquals(5002, verified.returnCode);
		assertEquals("payload-gem_100", ((GSIABReceipt) verified.value).developerPayload);
		// A transaction id the store does not know gives 7002.
		assertEquals(7002, call(l -> gemStore().requestIABValidation(game, 1, "order-1", l)).returnCode);
	}

	@Test
	public void theReceiptListHasThePaidPurchasesAndRestoreTheManagedOnes() throws Exception {
		Game game = readyGame();
		shop.addProduct(game.getPackageName(), "gem_100", "100 gems", 15000, false);
		shop.addProduct(game.getPackageName(), "no_ads", "No ads", 30000, true);
		shop.pay(transaction(buy(game, "gem_100")));
		shop.pay(transaction(buy(game, "no_ads")));
		// This third purchase stays unpaid, so it is not in the receipts.
		buy(game, "gem_100");
		List<?> receipts = (List<?>) call(l -> gemStore().requestIABReceiptList(game, 1, l)).value;
		assertEquals(2, receipts.size());
		// Only the product added with true is restored; the paid gem_100 is not.
		List<?> restored = (List<?>) call(l -> gemStore().requestIABRestoration(game, 1, l)).value;
		assertEquals(1, restored.size());
		assertEquals("no_ads", ((GSIABReceipt) restored.get(0)).productId);
	}

	/** A purchase opened at the store as the GemStore app's purchase screen opens it. */
	private String open(Game game, String productKey) throws Exception {
		return GemStoreApp.call(HttpTransport.getServerUrl(), "method", "purchase", "accessToken", SessionPrefs.getAccessToken(game), "productKey",
				productKey, "developerPayload", "p").getString("transactionID");
	}

	@Test
	public void moreThanAPageOfReceiptsComeWhole() throws Exception {
		Game game = readyGame();
		shop.addProduct(game.getPackageName(), "no_ads", "No ads", 30000, true);
		for (int i = 0; i < 102; i++) {
			shop.pay(open(game, "no_ads"));
		}
		// All 102 paid purchases must come back in each list.
		assertEquals(102, ((List<?>) call(l -> gemStore().requestIABReceiptList(game, 1, l)).value).size());
		assertEquals(102, ((List<?>) call(l -> gemStore().requestIABRestoration(game, 1, l)).value).size());
	}

	@Test
	public void unfinishedPurchasesAreClosedAllInOneAnswer() throws Exception {
		Game game = readyGame();
		shop.addProduct(game.getPackageName(), "gem_100", "100 gems", 15000, false);
		String first = transaction(buy(game, "gem_100"));
		// This one is paid and is not closed; the first and the third stay unpaid.
		shop.pay(open(game, "gem_100"));
		String second = open(game, "gem_100");
		GSResponse closed = call(l -> gemStore().requestIABIndetermination(game, 1, l));
		assertEquals(10001, closed.returnCode);
		// The unpaid purchases come back in the order they were opened.
		assertEquals(2, ((List<?>) closed.value).size());
		assertEquals(first, ((GSIABReceipt) ((List<?>) closed.value).get(0)).transactionId);
		assertEquals(second, ((GSIABReceipt) ((List<?>) closed.value).get(1)).transactionId);
		// Once they are closed none remain, which gives 10002.
		assertEquals(10002, call(l -> gemStore().requestIABIndetermination(game, 1, l)).returnCode);
	}

	@Test
	public void friendsThatPlayAreUsedAndTheOthersInvitable() throws Exception {
		shop.addMember("bob@example.com", "Bob");
		shop.addMember("cid@example.com", "Cid");
		shop.addFriends("ann@example.com", "bob@example.com");
		shop.addFriends("ann@example.com", "cid@example.com");
		Game game = readyGame();
		// Bob logs in to this game, which makes him a friend who plays. Cid never does, so only
		// Cid can be invited.
		GemStoreApp.call(HttpTransport.getServerUrl(), "method", "login", "account", "bob@example.com", "packageName", game.getPackageName());
		List<?> friends = (List<?>) call(l -> gemStore().requestGetFriendList(game, 1, l)).value;
		assertEquals(2, friends.size());
		assertEquals("Bob", ((GSFriend) friends.get(0)).getNickName());
		assertTrue(((GSFriend) friends.get(0)).isUsed());
		List<?> invitable = (List<?>) call(l -> gemStore().requestGetInviteFriendList(game, 1, l)).value;
		assertEquals(1, invitable.size());
		assertEquals("Cid", ((GSFriend) invitable.get(0)).getNickName());
	}

	@Test
	public void aMessageGoesToTheFriend() throws Exception {
		shop.addMember("bob@example.com", "Bob");
		shop.addFriends("ann@example.com", "bob@example.com");
		Game game = readyGame();
		// The friend's unique key is the listener the message must go to.
		String bob = ((GSFriend) ((List<?>) call(l -> gemStore().requestGetFriendList(game, 1, l)).value).get(0)).getUniqueKey();
		GSResponse sent = call(l -> gemStore().requestSendMessage(game, 1, "clan", "Viking Wars", bob, "Join my clan", l));
		assertEquals(10, sent.returnCode);
		JSONObject message = shop.messages().get(0);
		assertEquals(bob, message.getString("listener"));
		assertEquals("CMTY_0030", message.getString("type"));
	}

	@Test
	public void logoutForgetsTheSessionAndUnregisterTheMember() throws Exception {
		Game game = readyGame();
		gemStore().logoutGemStore(game);
		assertNull(gemStore().getAccessTokenSaveTime(game));
		// After logout the user has to agree to the terms again before logging in.
		assertEquals(2008, gemStore().isValid(game).returnCode);
		agree(game, "Agree");
		call(l -> gemStore().requestGetLogin(game, 1, l));
		assertEquals(10, call(l -> gemStore().requestUnRegister(game, 1, l)).returnCode);
		assertFalse(shop.isMember("ann@example.com"));
		// Unregistering leaves an empty token, not a missing one.
		assertEquals("", SessionPrefs.getAccessToken(game));
	}

	@Test
	public void withoutThePhoneStatePermissionRequestsStillGoOut() throws Exception {
		Game game = readyGame();
		// Reading the phone state is refused; the request must still go out and get an answer.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		shop.setAppVersion(game.getPackageName(), "3", "1.3");
		assertEquals(10, call(l -> gemStore().requestGetAppVersionInfo(game, 1, l)).returnCode);
	}

	@Test
	public void withoutTheStoreAppItsPageIsAnError() throws Exception {
		Game game = readyGame();
		// With this set, starting an activity that nothing resolves fails, so the store page
		// cannot open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(6002, gemStore().gotoGemStorePage(game).returnCode);
	}

	@Test
	public void theOlderRequestClientCallsBackOnAnAnswerAndOnAFailure() throws Exception {
		Game game = readyGame();
		AtomicInteger completed = new AtomicInteger();
		new ApiClient().request(game, HttpTransport.getServerUrl(), "{}", "test", completed::incrementAndGet, 1);
		device.until(() -> completed.get() == 1);
		// Nothing listens on port 1 of the loopback address, so this request fails, and the
		// callback must still run once.
		new ApiClient().request(game, "http://127.0.0.1:1/", "{}", "test", completed::incrementAndGet, 2);
		device.until(() -> completed.get() == 2);
	}

	@Test
	public void nothingRunsOnAnEmulator() throws Exception {
		Game game = readyGame();
		assertEquals(11004, gemStore().isRunEmulator(game).returnCode);
		// Sets an emulator's build fingerprint: the check changes from 11004 to 11003, and
		// requests are then refused with -61.
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
		assertEquals(11003, gemStore().isRunEmulator(game).returnCode);
		assertEquals(-61, call(l -> gemStore().requestUserInformation(game, 1, l)).returnCode);
	}
}
