package com.telrevel.vikingwars.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsJavaScriptInterface;

import io.fiverocks.android.FiveRocks;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import jp.line.android.sdk.LineApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import host.AndroidHost;
import host.AppTestBase;
import host.Device;
import host.NativeGame;

public class GameScreenTest extends AppTestBase {

	private Gems gems;

	/**
	 * Runs the main looper's queued work, so what the JNI calls posted has happened before a
	 * check.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String base() {
		return GemsConfig.getBaseUrlMaster();
	}

	/** The page that the dialog in front shows, after its title. */
	private List<String> page() {
		// Device.texts reads the activity and the showing dialog together; the dialog is dismissed
		// after, so the next page() does not read this one again.
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		List<String> texts = Device.texts(gems);
		dialog.dismiss();
		return texts;
	}

	private Intent started() {
		idle();
		return shadowOf(gems).getNextStartedActivity();
	}

	@Test
	public void theGamesPagesOpenInAWebViewWithTheirTitles() throws Exception {
		gems = startGame();
		GemsJNI.onClickHelpMsg();
		// An entry "<address>" is a web view's URL, as Device.texts writes it.
		assertTrue(page().containsAll(java.util.Arrays.asList("Help", "<" + base() + "help.php?lang=EN>")));
		GemsJNI.onClickNotice();
		assertTrue(page().containsAll(java.util.Arrays.asList("Notice", "<" + base() + "notice.php?lang=EN>")));
		GemsJNI.moveToEventPage(base() + "page/event9");
		assertTrue(page().containsAll(java.util.Arrays.asList("Event", "<" + base() + "page/event9>")));
		GemsJNI.moveToEventWinnerPage(base() + "page/winners");
		assertTrue(page().contains("Event winners"));
		GemsJNI.openWeb(base() + "page/shop", true);
		assertTrue(page().contains("<" + base() + "page/shop>"));
	}

	@Test
	public void aPageWithoutAnAddressOpensNothing() throws Exception {
		gems = startGame();
		GemsJNI.openWeb("", true);
		idle();
		// Either no dialog was made, or the last one is not showing; both mean nothing opened.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theOfficialPageOpensFullScreen() throws Exception {
		gems = startGame();
		GemsJNI.onClickOfficalPage();
		ActivityWebViewFullScreen page = device.reach(ActivityWebViewFullScreen.class);
		assertEquals(base() + "official.php", ((WebView) view(page, "webView1")).getUrl());
	}

	@Test
	public void theFullScreenPageTakesUnknownLinksAndRedirects() throws Exception {
		gems = startGame();
		GemsJNI.onClickOfficalPage();
		ActivityWebViewFullScreen page = device.reach(ActivityWebViewFullScreen.class);
		WebView web = (WebView) view(page, "webView1");
		WebViewClient client = shadowOf(web).getWebViewClient();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "nosuchapp://open"));

		// Two starts and one finish, as a redirect gives them; no dialog may be left showing
		// after.
		client.onPageStarted(web, base() + "official.php", null);
		client.onPageStarted(web, base() + "official2.php", null);
		client.onPageFinished(web, base() + "official2.php");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void theFullScreenPageWithoutAnAddressCloses() throws Exception {
		// With the static address null, the activity must finish during its own setup.
		AndroidHost.reset(ActivityWebViewFullScreen.class, "m_url", null);
		assertTrue(Robolectric.buildActivity(ActivityWebViewFullScreen.class).setup().get().isFinishing());
	}

	@Test
	public void browserPagesAndTheInipayPaymentOpenInTheBrowser() throws Exception {
		gems = startGame();
		GemsJNI.openWeb("https://forum.example/vikingwars", false);
		assertEquals("https://forum.example/vikingwars", started().getDataString());
		GemsJNI.INIpayBilling("s1", 5);
		assertEquals(base() + "inicis/payment.php?session=s1&gid=5", started().getDataString());
		GemsJNI.INIpayBillingGift("s1", 5, 42);
		Intent gift = started();
		assertEquals(Intent.ACTION_VIEW, gift.getAction());
		assertEquals(base() + "inicis/payment.php?session=s1&gid=5&friend_uid=42", gift.getDataString());
	}

	@Test
	public void supportMailCarriesTheLineIdGameAndNickname() throws Exception {
		gems = startGame();
		// The mail is sent only after the game has had setLocalUserInfo, so the signed-in LINE id
		// U100 is known.
		device.until(() -> NativeGame.calls().toString().contains("setLocalUserInfo"));
		GemsJNI.onClickSendMail("Ragnar");
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:cs@support.example"), mail.getData());
		// The text must match exactly, each line ending in "\n".
		assertEquals("Line ID : U100\nGameName : Viking Wars\nNickName : Ragnar\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theReviewPageOpensTheStore() throws Exception {
		gems = startGame();
		GemsJNI.moveToReviewPage();
		assertEquals("https://play.google.com/store/apps/details?id=co.id.vikingwars&reviewId=0", started().getDataString());
	}

	@Test
	public void theWakeLockGoesOffAndOnAgain() throws Exception {
		gems = startGame();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		GemsJNI.wakeLockOff();
		idle();
		assertFalse(lock.isHeld());
		GemsJNI.wakeLockOn();
		idle();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void theLanguageIsTheDevicesUntilTheGameSetsOne() throws Exception {
		gems = startGame();
		assertEquals("EN", GemsJNI.getLocalLanguage());
		// The game's "id" comes back upper-case as "ID" and also becomes the default locale's
		// language.
		GemsJNI.setLocalLanguage("id");
		assertEquals("ID", GemsJNI.getLocalLanguage());
		assertEquals("id", java.util.Locale.getDefault().getLanguage());
		assertEquals("KO;EN;SC;TC;ID", GemsJNI.getEnableLanguage());
	}

	@Test
	public void theDeviceAndVersionGettersAnswer() throws Exception {
		gems = startGame();
		assertFalse(GemsJNI.getDeviceId().isEmpty());
		assertEquals(Build.MODEL, GemsJNI.getDeviceModel());
		assertEquals(Build.VERSION.RELEASE, GemsJNI.getOSVersion());
		assertEquals(1, GemsJNI.getClientVersionCode());
		assertEquals("1.0", GemsJNI.getVersionName());
		assertEquals("1", GemsJNI.getSvnRevision());
		// No phone number is an empty string, not null.
		assertEquals("", GemsJNI.getPhoneNumber());
		assertTrue(GemsJNI.getDensity() > 0);
		assertTrue(GemsJNI.getMacAddress().contains(":"));
	}

	@Test
	public void aTrackingEventReachesTheAnalytics() throws Exception {
		gems = startGame();
		GemsJNI.raiseTrackingEvent("Shop", "Buy", "gid_5", 3);
		idle();
		assertTrue(FiveRocks.events().contains("event Shop Buy gid_5 3"));
	}

	@Test
	public void aLinkAskingForARefreshRefreshesTheUserData() throws Exception {
		gems = startGame();
		device.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vikingwars://game?refresh=true")));
		device.until(() -> NativeGame.calls().contains("refreshUserData"));
	}

	/** The bridge that the platform gives the page of the in-game web view. */
	private GemsJavaScriptInterface pageBridge() {
		GemsJNI.openWeb(base() + "page/event9", true);
		idle();
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The interface is looked up under the name "vikingwars" that the web view was given.
		return (GemsJavaScriptInterface) shadowOf(web).getJavascriptInterface("vikingwars");
	}

	private static WebView find(android.view.View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The loop runs only for a ViewGroup, so any other view that is not a WebView ends in
		// null.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			WebView web = find(((android.view.ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return null;
	}

	@Test
	public void aPagesRefreshIsHandedToTheGameOnce() throws Exception {
		gems = startGame();
		pageBridge().refreshUserData();
		ShadowDialog.getLatestDialog().dismiss();
		// Two more intents must not hand the refresh on again.
		device.newIntent(new Intent(Intent.ACTION_MAIN));
		device.newIntent(new Intent(Intent.ACTION_MAIN));
		// The marker runs on the GL thread after what was queued before it, so once it shows, the
		// count below is final.
		gems.runOnGLThread(() -> NativeGame.called("marker"));
		device.until(() -> NativeGame.calls().contains("marker"));
		assertEquals(1, java.util.Collections.frequency(NativeGame.calls(), "refreshUserData"));
	}

	@Test
	public void aPagesMessageToAFriendGoesOutOnLine() throws Exception {
		LineApp.addFriend("U101", "Bob", false);
		gems = startGame();
		pageBridge().sendKakaoMsg("U101", "Join my raid tonight");
		device.until(() -> LineApp.sentMessages().size() == 1);
		assertTrue(LineApp.sentMessages().get(0).startsWith("U101:") && LineApp.sentMessages().get(0).contains("message=Join my raid tonight"));
	}

	@Test
	public void exitingTheGameEndsItThroughThePlatform() throws Exception {
		gems = startGame();
		// The handler is private and is read by reflection; a message with what 0 is queued while
		// the game runs and must be gone after the exit.
		Field field = Gems.class.getDeclaredField("m_UpdateHandler");
		field.setAccessible(true);
		Handler soundUpdates = (Handler) field.get(gems);
		assertTrue(soundUpdates.hasMessages(0));
		GemsJNI.onGameExit(false);
		device.until(() -> NativeGame.calls().contains("exitGame"));
		assertNull(Gems.getInstance());
		assertFalse(soundUpdates.hasMessages(0));
	}

	@Test
	public void aFailedVersionCheckOpensTheStore() throws Exception {
		gems = startGame();
		GemsJNI.onVersionCheckFailed();
		assertEquals("market://details?id=co.id.vikingwars", started().getDataString());
		assertTrue(gems.isFinishing());
	}

	@Test
	public void soundFilesAreCopiedOncePerSoundVersion() throws Exception {
		gems = startGame();
		File version = new File(gems.getFilesDir(), "version.json");
		assertTrue(new File(gems.getFilesDir(), "bgm.fsb").isFile());
		assertEquals("{\"sound_version\":\"1\"}", new String(java.nio.file.Files.readAllBytes(version.toPath())));

		// A new process with the same sound version copies nothing, so the deleted file stays
		// missing.
		new File(gems.getFilesDir(), "bgm.fsb").delete();
		Device.newProcess();
		device.launch();
		gems = device.reach(Gems.class);
		assertFalse(new File(gems.getFilesDir(), "bgm.fsb").exists());

		// A higher sound version, "2", makes copyResource copy again. The finally removes the
		// override so other tests see the shipped version.
		GemsConfig.local.setProperty("version.sound", "2");
		try {
			FModAudioPlayer.sharedPlayer().copyResource(gems, gems.getFilesDir().getAbsolutePath(), GemsConfig.getProperty("version.sound"));
		} finally {
			GemsConfig.local.remove("version.sound");
		}
		assertTrue(new File(gems.getFilesDir(), "bgm.fsb").isFile());
	}

	@Test
	public void musicAndEffectsReachTheSoundEngine() throws Exception {
		gems = startGame();
		// Only the calls below are recorded.
		NativeGame.reset();
		FModAudioPlayer.playBackgroundMusic("bgm/main.mp3", true);
		FModAudioPlayer.pauseBackgroundMusic();
		FModAudioPlayer.resumeBackgroundMusic();
		FModAudioPlayer.setBackgroundMusicVolume(0.5f);
		FModAudioPlayer.stopBackgroundMusic();
		FModAudioPlayer.playEffect("ui/click.wav", false);
		FModAudioPlayer.setEffectsVolume(0.25f);
		FModAudioPlayer.stopAllEffects();
		// A path loses its extension and gets "vikingwars/" in front: "bgm/main.mp3" becomes
		// "vikingwars/bgm/main".
		assertEquals(java.util.Arrays.asList("cPlayBackgroundMusic vikingwars/bgm/main", "cPauseBackgroundMusic", "cResumeBackgroundMusic",
				"cSetBackgroundMusicVolume 0.5", "cStopBackgroundMusic", "cPlayEffect vikingwars/ui/click", "cSetEffectVolume 0.25",
				"cStopAllEffects"), NativeGame.calls());
	}
}
