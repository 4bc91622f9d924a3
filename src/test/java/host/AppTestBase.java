package host;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsResource;

import jp.line.android.sdk.LineApp;
import jp.naver.common.android.notice.LineNotice;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;
import standin.GemCoinApiServer;
import standin.SccServer;

/**
 * The app installed on a device, with the game server, the GemCoin API and the SCC server standing
 * in on this machine and a LINE account signed in on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeGame.Billing.class, NativeGame.GemCoin.class, NativeGame.Social.class, NativeGame.Game.class, NativeGame.Sound.class })
public abstract class AppTestBase {

	protected Device device = new Device();
	/** The game server at the address that gems.properties ships with, else at a free port. */
	protected boolean shippedAddress = false;
	protected GameServer gameServer;
	protected GemCoinApiServer gemCoin;
	protected SccServer scc;

	@Before
	public void installApp() throws Exception {
		// The last test's static state is cleared before the install and the servers, so nothing
		// carries over.
		Device.newProcess();
		NativeGame.reset();
		AndroidHost.install();
		LineApp.reset();
		LineApp.signIn("U100", "Ann");
		LineNotice.setNotices();
		gameServer = new GameServer(GemsConfig.getString("serviceId"));
		// A subclass sets shippedAddress to true in its field initializer, which has run before
		// this method.
		if (shippedAddress) {
			gameServer.start(GemsConfig.getString("url.getServer.master"));
		} else {
			// Port 0 takes a free port; the address start returns, plus "getServer.php", overrides
			// the shipped one.
			GemsConfig.local.setProperty("url.getServer.master", gameServer.start("http://127.0.0.1:0/") + "getServer.php");
		}
		gemCoin = new GemCoinApiServer("YOUR_GEMCOIN_SERVICE_CODE", "YOUR_GEMCOIN_SHOP_KEY");
		// Each server's address goes to the app as a system property.
		System.setProperty("gemcoin.api.url", gemCoin.start());
		scc = new SccServer();
		System.setProperty("line.scc.url", scc.start());
	}

	@After
	public void stopServers() {
		// Each test starts its own servers, so each one is stopped here.
		gameServer.stop();
		gemCoin.stop();
		scc.stop();
	}

	/** From the launcher through the LINE login, with its terms. */
	protected void logInWithLine() throws Exception {
		device.launch();
		final Activity login = device.reach(platforms.minolor.ActivityLogin.class);
		// tap finds only views that are visible, so the button must be shown first.
		device.until(() -> view(login, "btn_login_line").isShown());
		device.tap("Log in with LINE");
		// "OK" accepts the terms.
		device.tap("OK");
	}

	/** From the launcher through the LINE login, with its terms, to the game screen. */
	protected com.telrevel.vikingwars.main.Gems startGame() throws Exception {
		logInWithLine();
		return device.reach(com.telrevel.vikingwars.main.Gems.class);
	}

	/** A view of the activity by its name in the app's resources. */
	protected static View view(Activity activity, String name) {
		return activity.findViewById(GemsResource.getId(activity, name));
	}

	protected static String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	/** The user taps a button of the dialog in front. */
	protected static void tapDialogButton(int which) {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs what the click posted before the test goes on.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
