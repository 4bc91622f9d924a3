package host;

import android.app.Activity;
import android.content.Intent;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.OnGSResponseListener;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSResponse;

import java.util.UUID;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GemStoreShopServer;

/**
 * A game that uses the GemStore SDK, on a device with the GemStore app (its stand-in) installed,
 * and the stand-in shop server on this machine, which shares the request cipher with the SDK
 * through the settings. The store has the member ann@example.com.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GemStoreHost {

	/** The game: the activity that calls the SDK, and gets the purchase screen's result. */
	public static class Game extends Activity {
		public int resultCode;
		public Intent result;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.resultCode = resultCode;
			this.result = data;
		}
	}

	protected Device device = new Device();
	protected GemStoreShopServer shop;

	@Before
	public void installGemStore() throws Exception {
		// A new GSManager per test, so init, key and mode from an earlier test never carry over.
		AndroidHost.reset(GSManager.class, "instance", new GSManager());
		// Static SDK values, emptied so that an earlier test's values don't reach this one.
		GemStoreApi.setPackageKey("");
		GemStoreApi.setAppVersion("");
		AndroidHost.install();
		AndroidHost.installGemStore();
		// A new 16-character key per test; the SDK and the shop server must use exactly this key
		// and mode, or requests can't be read.
		String key = UUID.randomUUID().toString().substring(0, 16);
		System.setProperty("gemstore.cipher.key", key);
		System.setProperty("gemstore.cipher.mode", "CBC");
		shop = new GemStoreShopServer(key, "CBC");
		// start() returns the server's address, so the SDK's address can only be set after the
		// server is up.
		System.setProperty("gemstore.api.url", shop.start());
		// The account that logIn and readyGame use must exist on the shop server.
		shop.addMember("ann@example.com", "Ann");
	}

	@After
	public void stopShop() {
		shop.stop();
	}

	/** What an SDK call answers its listener with, once it has finished. */
	protected static class Answer implements OnGSResponseListener {
		/**
		 * volatile so the answer written by the listener is seen by the loop in device.until,
		 * whichever thread runs each.
		 */
		public volatile GSResponse finished;

		public void onStartTask(int id) {
		}

		public void onFinishTask(int id, GSResponse response) {
			finished = response;
		}
	}

	/** Starts one SDK call with a listener and runs the device until the call has finished. */
	protected GSResponse call(Consumer<OnGSResponseListener> start) throws Exception {
		Answer answer = new Answer();
		start.accept(answer);
		// Waits on the device, not on a thread, so the SDK's screens and callbacks keep running
		// meanwhile.
		device.until(() -> answer.finished != null);
		return answer.finished;
	}

	/** The game set up as its developer does it: init, the license key, the mode. */
	protected Game startGame(int mode) throws Exception {
		Game game = device.open(Game.class);
		GSManager.getInstance().init(game);
		GSManager.getInstance().setLicenseKey("YOUR_GEMSTORE_LICENSE_KEY");
		GSManager.getInstance().setMode(mode);
		return game;
	}

	/** The user logs in to GemStore on its login screen, for the game, when the screen comes. */
	protected GSResponse logIn(Game game, String account) throws Exception {
		Answer answer = new Answer();
		GSManager.getInstance().loginGemStore(game, 1, answer);
		return answerOnScreen(answer, "LoginActivitySDK", account, "Log in");
	}

	/** The user answers the GemStore terms, when they come. */
	protected GSResponse agree(Game game, String button) throws Exception {
		Answer answer = new Answer();
		GSManager.getInstance().checkUserAgreement(game, 2, answer);
		return answerOnScreen(answer, "AgreeToStartSDK", null, button);
	}

	private GSResponse answerOnScreen(Answer answer, String screen, String account, String button) throws Exception {
		// Either the call answers without a screen (the user is already in) or its screen comes up
		// live; both end the wait.
		device.until(() -> answer.finished != null
				|| (device.current().getClass().getSimpleName().equals(screen) && !device.current().isFinishing()));
		// Tap only when the screen came, since a call that already answered shows none.
		if (answer.finished == null) {
			if (account != null) {
				device.type("Account", account);
			}
			device.tap(button);
			device.until(() -> answer.finished != null);
		}
		return answer.finished;
	}

	/** A game whose user has logged in to GemStore and agreed to its terms. */
	protected Game readyGame() throws Exception {
		Game game = startGame(GSManager.MODE_TEST);
		// Login must come before the terms, which are asked for the logged-in user.
		logIn(game, "ann@example.com");
		agree(game, "Agree");
		return game;
	}
}
