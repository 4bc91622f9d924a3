package platforms.minolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.telrevel.vikingwars.main.Gems;
import com.telrevel.vikingwars.utils.GemsConfig;

import io.fiverocks.android.FiveRocks;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.LineApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AppTestBase;
import host.NativeGame;

public class PlatformInGameTest extends AppTestBase {

	private Gems gems;

	private String call(String name) throws Exception {
		// Native calls may come later than this call, so wait until one by that name is recorded.
		device.until(() -> last(name) != null);
		return last(name);
	}

	private static String last(String name) {
		String found = null;
		for (String call : NativeGame.calls()) {
			// The space after the name keeps a call from matching another whose name merely starts
			// the same; the latest match wins.
			if (call.startsWith(name + " ")) {
				found = call.substring(name.length() + 1);
			}
		}
		return found;
	}

	@Test
	public void theGameGetsTheOwnLineProfileWithTheToken() throws Exception {
		gems = startGame();
		// The record is the key, then the value; the value is the 36-character token.
		String[] info = call("setLocalUserInfo").split(" ");
		JSONObject profile = new JSONObject(info[0]);
		assertEquals("U100", profile.getString("user_id"));
		assertEquals("Ann", profile.getString("nickname"));
		assertEquals(36, info[1].length());
	}

	@Test
	public void friendsAndGameFriendsComeTogether() throws Exception {
		LineApp.addFriend("U101", "Bob", true);
		LineApp.addFriend("U102", "Cid", false);
		LineApp.addFriend("U103", "Dee", true);
		gems = startGame();
		GemsJNI.getSocialFriendInfo();
		JSONObject friends = new JSONObject(call("onCompleteSocialFriendInfo"));
		assertEquals(0, friends.getInt("error"));
		// Bob and Dee were added as game friends and Cid not: 3 friends, 2 of them in the game,
		// Dee second.
		assertEquals(2, friends.getJSONArray("app_friends_info").length());
		assertEquals("Dee", friends.getJSONArray("app_friends_info").getJSONObject(1).getString("nickname"));
		assertEquals(3, friends.getJSONArray("friends_info").length());
	}

	/** The last page of that name as its last flag and user ids. */
	private String page(String name) throws Exception {
		// Limit 2 splits off only the flag, leaving the JSON whole.
		String[] call = call(name).split(" ", 2);
		JSONArray users = new JSONArray(call[1]);
		for (int i = 0; i < users.length(); i++) {
			call[0] += " " + users.getJSONObject(i).getString("user_id");
		}
		return call[0];
	}

	@Test
	public void friendPagesGoToTheGameBesideTheWholeList() throws Exception {
		for (int i = 1; i <= 5; i++) {
			// U101 to U105, the odd ones game friends: U101, U103 and U105.
			LineApp.addFriend("U10" + i, "Friend " + i, i % 2 == 1);
		}
		gems = startGame();
		// Pages by start and size: friends from 2, size 2, give U103 U104; game friends from 0
		// give U101 U103; neither is the last page.
		GemsJNI.requestMyFriendInfoFromGems(2, 2);
		GemsJNI.requestMyGameFriendInfoFromGems(0, 2);
		GemsJNI.getSocialFriendInfo();
		JSONObject whole = new JSONObject(call("onCompleteSocialFriendInfo"));
		assertEquals(5, whole.getJSONArray("friends_info").length());
		assertEquals(3, whole.getJSONArray("app_friends_info").length());
		assertEquals("false U103 U104", page("sendMyFriendInfoToGems"));
		assertEquals("false U101 U103", page("sendMyGameFriendInfoToGems"));

		GemsJNI.requestMyFriendInfoFromGems(4, 2);
		GemsJNI.requestMyGameFriendInfoFromGems(2, 2);
		// call() would find the first pages already recorded, so wait for the second ones.
		device.until(() -> countCalls("sendMyFriendInfoToGems") == 2 && countCalls("sendMyGameFriendInfoToGems") == 2);
		// From 4 only U105 is left among friends, and from 2 only U105 among game friends, so both
		// pages are the last.
		assertEquals("true U105", page("sendMyFriendInfoToGems"));
		assertEquals("true U105", page("sendMyGameFriendInfoToGems"));
	}

	@Test
	public void friendsThatCantBeHadGiveTheErrorCode() throws Exception {
		gems = startGame();
		// Signed in as someone else, the friend list can't be had; either error code passes.
		LineApp.signIn("U999", "Other");
		GemsJNI.getSocialFriendInfo();
		JSONObject answer = new JSONObject(call("onCompleteSocialFriendInfo"));
		assertTrue(answer.getInt("error") == -300 || answer.getInt("error") == -301);
	}

	@Test
	public void anInviteSendsTheMessageAndTellsTheResult() throws Exception {
		LineApp.addFriend("U101", "Bob", false);
		gems = startGame();
		GemsJNI.invite("U101", "Join my clan");
		assertEquals("0 U101", call("invitationResult"));
		assertEquals(1, LineApp.sentMessages().size());

		GemsJNI.sendMessage("U101", "Thanks");
		device.until(() -> LineApp.sentMessages().size() == 2);
		assertTrue(LineApp.sentMessages().get(1).contains("message=Thanks"));
		// sendMessage must not report an invitation result; the only one is from invite.
		assertEquals(1, countCalls("invitationResult"));
	}

	private static int countCalls(String name) {
		int n = 0;
		for (String call : NativeGame.calls()) {
			if (call.startsWith(name)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void logoutReturnsToTheLoginScreen() throws Exception {
		gems = startGame();
		GemsJNI.logout();
		ActivityLogin login = device.reach(ActivityLogin.class);
		device.until(() -> view(login, "btn_login_line").isShown());
		assertTrue(gems.isFinishing());
	}

	@Test
	public void unregisterReturnsToTheLoginScreen() throws Exception {
		gems = startGame();
		GemsJNI.unregister();
		ActivityLogin login = device.reach(ActivityLogin.class);
		device.until(() -> view(login, "btn_login_line").isShown());
	}

	/** A GemCoin account, logged in on the device, with a balance. */
	private void gemCoinAccount(long balance) throws Exception {
		List<GCResponse> answers = new ArrayList<GCResponse>();
		OnGCResponseListener listener = new OnGCResponseListener() {
			public void onStartTask(int requestNo) {
			}

			public void onFinishTask(int requestNo, GCResponse rspData) {
				answers.add(rspData);
			}
		};
		// The account must exist before it can log in; each answer is waited for before the next
		// step.
		GCManager.getInstance().requestAddMember(gems, 1, "ann@example.com", null, "secret1", false, listener);
		device.until(() -> answers.size() == 1);
		GCManager.getInstance().requestLogin(gems, 2, "ann@example.com", "secret1", listener);
		device.until(() -> answers.size() == 2);
		gemCoin.credit("ann@example.com", balance);
	}

	/** The user buys on the GemCoin shop screen and returns to the game. */
	private void payInTheShop() throws Exception {
		GemCoinActivity shop = device.reach(GemCoinActivity.class);
		device.until(() -> shop.findViewById(R.id.gc_btn_buyitem) != null && shop.findViewById(R.id.gc_btn_buyitem).isShown());
		shop.findViewById(R.id.gc_btn_buyitem).performClick();
		device.until(() -> shop.findViewById(R.id.btn_return_game) != null);
		shop.findViewById(R.id.btn_return_game).performClick();
		device.reach(Gems.class);
	}

	@Test
	public void aGemCoinPurchaseIsVerifiedByTheGame() throws Exception {
		gems = startGame();
		gemCoinAccount(1000);
		GemsJNI.GemCoinBilling(5, "Gem pack", 300);
		payInTheShop();

		String[] verify = call("requestVerifyPurchase").split(" ");
		assertEquals("ann@example.com", verify[0]);
		assertEquals("false", verify[2]);
		// 1000 credited minus the price 300.
		assertEquals(700, gemCoin.balance("ann@example.com"));
	}

	@Test
	public void aGemCoinGiftIsVerifiedWithItsReceiver() throws Exception {
		gems = startGame();
		gemCoinAccount(1000);
		GemsJNI.GemCoinBillingGift(5, 42, "Gem pack", 300);
		payInTheShop();
		// A gift records true and its receiver, 42.
		assertTrue(call("requestVerifyPurchase").endsWith(" true 42"));
	}

	@Test
	public void aCancelledGemCoinPurchaseEndsWithoutVerify() throws Exception {
		gems = startGame();
		GemsJNI.GemCoinBilling(5, "Gem pack", 300);
		GemCoinActivity shop = device.reach(GemCoinActivity.class);
		shop.findViewById(R.id.gc_btn_quit).performClick();
		device.reach(Gems.class);
		// Run what the main thread still has queued, so a verify that was posted would be recorded
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, last("requestVerifyPurchase"));
	}

	@Test
	public void fiveRocksGetsTheUserAndPurchases() throws Exception {
		gems = startGame();
		GemsJNI.sendUserId_fiverocks("user-7");
		GemsJNI.sendUserLevel_fiverocks(12);
		GemsJNI.sendUserFriendCount_fiverocks(3);
		GemsJNI.sendUserCohortValue_fiverocks(1, "whale");
		GemsJNI.trackPurchase_fiverocks("gid_5", 15000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FiveRocks.events().containsAll(java.util.Arrays.asList("userId user-7", "userLevel 12", "userFriendCount 3",
				"userCohort 1 whale", "purchase gid_5 IDR 15000.0")));
	}

	@Test
	public void chineseTargetsTakeTheirOwnOfficialAndSupportPages() throws Exception {
		gems = startGame();
		// Switched after the start; restored in finally so later tests see the default target.
		GemsConfig.local.setProperty("target", "cn.qh360");
		try {
			com.telrevel.vikingwars.main.GemsJNI.onClickOfficalPage();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(null, shadowOf(gems).getNextStartedActivity());
			com.telrevel.vikingwars.main.GemsJNI.onClickSendMail("Ragnar");
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(host.Device.texts(gems).contains("Support"));
			assertEquals(null, shadowOf(gems).getNextStartedActivity());
		} finally {
			GemsConfig.local.setProperty("target", "google");
		}
	}

	@Test
	public void languageCodesFollowTheDeviceLocale() {
		assertEquals("KO", GemsConfig.getLangCodeFromISOLangCode("ko", "KR"));
		assertEquals("TC", GemsConfig.getLangCodeFromISOLangCode("zh", "TW"));
		assertEquals("SC", GemsConfig.getLangCodeFromISOLangCode("zh", "SG"));
		assertEquals("ID", GemsConfig.getLangCodeFromISOLangCode("in", "ID"));
		assertEquals("JA", GemsConfig.getLangCodeFromISOLangCode("ja", "JP"));
		// A language without its own code falls back to EN; Chinese takes TC or SC by country, and
		// Indonesian comes as "in".
		assertEquals("EN", GemsConfig.getLangCodeFromISOLangCode("fr", "FR"));
	}
}
