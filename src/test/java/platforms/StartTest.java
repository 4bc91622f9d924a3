package platforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.telrevel.vikingwars.main.ActivityEvent;
import com.telrevel.vikingwars.main.ActivityUnpackage;
import com.telrevel.vikingwars.main.Gems;
import com.telrevel.vikingwars.main.GemsJNI;
import com.telrevel.vikingwars.utils.GemsConfig;

import io.fiverocks.android.FiveRocks;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.line.android.sdk.LineApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AppTestBase;
import host.Device;
import platforms.minolor.ActivityLogin;

public class StartTest extends AppTestBase {

	private Gems firstStart() throws Exception {
		return startGame();
	}

	private Activity restart() throws Exception {
		// A new process and a fresh launch, as the user starting the app again, so only what the
		// app saved survives.
		Device.newProcess();
		device.launch();
		return device.current();
	}

	private String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void firstStartLogsInThroughTheTermsAndOpensTheGameWithTheServerInfo() throws Exception {
		firstStart();
		// The order of screens a first start must pass through.
		assertEquals(java.util.Arrays.asList("platforms.ActivitySplashEntry", "platforms.minolor.ActivityLogin",
				"com.telrevel.vikingwars.main.ActivityInit", "com.telrevel.vikingwars.main.ActivityUnpackage",
				"com.telrevel.vikingwars.main.ActivityEvent", "com.telrevel.vikingwars.main.Gems"), device.screens());
		assertEquals("live", GemsJNI.getServerSet());
		String base = GemsConfig.getString("url.getServer.master").replace("getServer.php", "");
		assertEquals(base + "game/gems/", GemsJNI.getBaseUrlGame());
		assertEquals(base + "cheat/gems_dev/", GemsJNI.getBaseUrlCheat());
	}

	@Test
	public void aValidLineTokenLogsInByItselfOnTheNextStart() throws Exception {
		firstStart();
		restart();
		ActivityLogin login = device.reach(ActivityLogin.class);
		device.reach(Gems.class);
		assertEquals("Logging in…", text(login, "status"));
		assertFalse(view(login, "btn_login_line").isShown());
		// Twelve counts both starts: six on the first, so the restart also takes six, the login
		// going on by itself.
		assertEquals(12, device.screens().size());
	}

	@Test
	public void cancellingTheTermsOrTheLineLoginReturnsToTheButton() throws Exception {
		device.launch();
		ActivityLogin login = device.reach(ActivityLogin.class);
		device.until(() -> view(login, "btn_login_line").isShown());
		device.tap("Log in with LINE");
		// Cancel on the terms returns to the login button.
		device.tap("Cancel");
		assertTrue(view(login, "btn_login_line").isShown());

		// The LINE login now fails; OK on its message must also return to the button.
		LineApp.answerLogin(false);
		device.tap("Log in with LINE");
		device.tap("OK");
		device.until(() -> view(login, "btn_login_line").isShown());
		assertTrue(device.current() instanceof ActivityLogin);
	}

	@Test
	public void theGameDataIsUnpackedOnceForTheVersion() throws Exception {
		Gems gems = firstStart();
		File unpacked = new File(gems.getFilesDir(), gems.getPackageName() + "/unpackage");
		assertTrue(new File(unpacked, "assets/not_empty_assets.txt").isFile());
		// Only the assets are unpacked, not the resource table.
		assertFalse(new File(unpacked, "resources.arsc").exists());
		assertEquals("{\"version\":1}", new String(java.nio.file.Files.readAllBytes(new File(unpacked, "unpack_version.json").toPath())));

		// The file stays deleted after a restart, which shows a start with the same version
		// doesn't unpack again.
		new File(unpacked, "assets/not_empty_assets.txt").delete();
		restart();
		device.reach(Gems.class);
		assertFalse(new File(unpacked, "assets/not_empty_assets.txt").exists());
	}

	@Test
	public void anotherVersionIsUnpackedIntoAnEmptiedFolder() throws Exception {
		Gems gems = firstStart();
		File unpacked = new File(gems.getFilesDir(), gems.getPackageName() + "/unpackage");
		// Version 0 differs from the app's 1, so the next start unpacks again; the old file must
		// be gone with its folder.
		java.nio.file.Files.write(new File(unpacked, "unpack_version.json").toPath(), "{\"version\":0}".getBytes());
		new File(unpacked, "old/left.dat").getParentFile().mkdirs();
		new File(unpacked, "old/left.dat").createNewFile();
		restart();
		device.reach(Gems.class);
		assertFalse(new File(unpacked, "old").exists());
		assertTrue(new File(unpacked, "assets/not_empty_assets.txt").isFile());
	}

	@Test
	public void fiveRocksSeesTheUnpackingScreenStartAndStop() throws Exception {
		firstStart();
		assertTrue(FiveRocks.events().containsAll(java.util.Arrays.asList("start ActivityUnpackage", "stop ActivityUnpackage")));
	}

	@Test
	public void aServerThatIsDownEndsTheStartWithAMessage() throws Exception {
		// Nothing is expected to listen on port 1, so the server check fails at once.
		GemsConfig.local.setProperty("url.getServer.master", "http://127.0.0.1:1/getServer.php");
		logInWithLine();
		ActivityUnpackage unpackage = device.reach(ActivityUnpackage.class);
		device.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Unable to reach the game server. Please try again later.", dialogMessage());
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(unpackage.isFinishing());
	}

	@Test
	public void maintenanceShowsTheServersMessageAndEnds() throws Exception {
		gameServer.setMaintenance("Back at 18:00.");
		logInWithLine();
		ActivityUnpackage unpackage = device.reach(ActivityUnpackage.class);
		device.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Back at 18:00.", dialogMessage());
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(unpackage.isFinishing());
	}

	@Test
	public void aRequiredUpdateOpensTheStorePage() throws Exception {
		gameServer.setUpdate(true);
		logInWithLine();
		ActivityUnpackage unpackage = device.reach(ActivityUnpackage.class);
		device.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("A new version of the game is out. Please update it.", dialogMessage());
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(unpackage).getNextStartedActivity();
		assertEquals("market://details?id=co.id.vikingwars", store.getDataString());
		assertTrue(unpackage.isFinishing());
	}

	@Test
	public void eventsThenNoticesAreShownAndAnEventClosedForTodayStaysClosed() throws Exception {
		gameServer.addEvent("Festival", "https://event.example/festival");
		gameServer.addEvent("Raid", "");
		gameServer.addNotice("Server news");
		logInWithLine();
		ActivityEvent event = device.reach(ActivityEvent.class);
		device.until(() -> Device.texts(event).contains("Close"));
		assertTrue(Device.texts(event).get(0).contains("title=Festival"));
		// Only Festival is closed for today; Raid must still show on the next start.
		device.tap("Do not show again today");
		device.tap("Close");
		assertTrue(Device.texts(event).get(0).contains("title=Raid"));
		device.tap("Close");
		// The title arrives form-encoded, its space as "+".
		assertTrue(Device.texts(event).get(0).contains("title=Server+news"));
		// Notices offer no closing for the day.
		assertFalse(Device.texts(event).contains("Do not show again today"));
		device.tap("OK");
		device.reach(Gems.class);

		// The key carries today's date as yyyyMMdd, so a close lasts only that day.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(GemsConfig.getPrefString(event, "event_closed_" + today).contains("title=Festival"));
		restart();
		ActivityEvent again = device.reach(ActivityEvent.class);
		device.until(() -> Device.texts(again).contains("Close"));
		assertTrue(Device.texts(again).get(0).contains("title=Raid"));
	}

	@Test
	public void aMaintenanceCheckWithoutAnAnswerGoesOn() throws Exception {
		// The maintenance check gets no answer, and the start must still reach the game; the
		// override is removed so later tests see the default.
		GemsConfig.local.setProperty("url.getServerStat", "missing.php");
		try {
			firstStart();
		} finally {
			GemsConfig.local.remove("url.getServerStat");
		}
	}

	@Test
	public void anEmptyNoticeListGoesStraightOn() throws Exception {
		firstStart();
		List<String> screens = device.screens();
		// With no notices, the event screen is still the one just before the game, and no dialog
		// stays over it.
		assertEquals("com.telrevel.vikingwars.main.ActivityEvent", screens.get(screens.size() - 2));
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
				|| ShadowDialog.getLatestDialog().getOwnerActivity() != device.current());
	}
}
