package com.minolor.gemcoinsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.task.OnGCResponseListener;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GemCoinApiServer;

/**
 * Runs the GemCoin screens as the game starts them, against the stand-in GemCoin API server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GemCoinTestBase {

	protected static final String SVC_CD = "VIKINGWARS";
	protected static final String SHOP_KEY = "shop-secret";

	protected GemCoinApiServer server;
	protected Activity game;

	@Before
	public void startServer() throws Exception {
		// The server gets the service code and shop key so it can check request signatures.
		server = new GemCoinApiServer(SVC_CD, SHOP_KEY);
		// The address is published before the activity and the SDK are set up.
		System.setProperty("gemcoin.api.url", server.start());
		host.Device.newProcess();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GemCoinManager.init(game, SVC_CD, SHOP_KEY);
	}

	/** The GemCoin activity that the last GemCoinManager call started from the game. */
	protected GemCoinActivity startedGemCoin() {
		// The game only records the started intent. Building the activity from it runs the screen
		// the SDK asked for.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		GemCoinActivity activity = Robolectric.buildActivity(GemCoinActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Registers an account through the SDK and logs it in, as an earlier visit would have. */
	protected void loggedIn(String email, String password) throws Exception {
		// Each call waits for its answer, so the login runs only after the member exists.
		call(l -> GCManager.getInstance().requestAddMember(game, 1, email, null, password, false, l));
		call(l -> GCManager.getInstance().requestLogin(game, 2, email, password, l));
	}

	protected interface Request {
		void send(OnGCResponseListener listener);
	}

	/** Sends one GCManager request and waits for its answer. */
	protected static GCResponse call(Request request) throws Exception {
		// A one-element array, because the anonymous listener cannot assign a local variable.
		GCResponse[] answer = new GCResponse[1];
		request.send(new OnGCResponseListener() {
			@Override
			public void onStartTask(int requestNo) {
			}

			@Override
			public void onFinishTask(int requestNo, GCResponse rspData) {
				answer[0] = rspData;
			}
		});
		// A request whose onFinishTask never comes fails after ten seconds.
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the requests run and the main looper deliver their answers until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit, checked after the condition, with the main looper idled on each pass.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected static void click(Activity activity, int id) {
		// Idled so work posted by the click's handlers is done before the next assertion.
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A missing view counts as not shown. isShown also needs every parent to be visible.
		return view != null && view.isShown();
	}
}
