package com.linecorp.lgcorelite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLanState;
import com.linecorp.lgcorelite.state.LGLitmusState;
import com.linecorp.lgcorelite.state.LGLoginState;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.line.android.sdk.LineApp;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SccServer;

/**
 * Runs the LINE game core as LineManager drives it, with the LINE app and the SCC server standing
 * in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LineTestBase {

	/**
	 * Channel id sent with every SCC post and used to derive the AES key for the account record.
	 */
	protected static final String APP_ID = "YOUR_LINE_CHANNEL_ID";

	/** Every callback the game gets, as text, in the order it came. */
	protected final List<String> results = new CopyOnWriteArrayList<String>();
	/**
	 * Not index-aligned with results: notice, litmus, retry and sent callbacks add no payload.
	 */
	protected final List<Object> payloads = new CopyOnWriteArrayList<Object>();
	protected SccServer scc;
	protected Activity activity;
	protected LGCoreLiteAPI api;

	protected final LGCoreLiteListener listener = new LGCoreLiteListener() {
		@Override
		public void onLoginResult(LGLoginState state, LGLoginData data, LGErrorResponse err) {
			payloads.add(data);
			// err must be non-null even on success. The text ends with its code, e.g. "login
			// SUCCESS 0".
			results.add("login " + state + " " + err.code());
		}

		@Override
		public void onNoticeResult(LGLanState state, JSONObject data, LGErrorResponse err) {
			results.add("notice " + state + " " + err.code());
		}

		@Override
		public void onLitmusState(LGLitmusState state) {
			results.add("litmus " + state);
		}

		@Override
		public void onRetryLogin() {
			results.add("retry");
		}
	};

	protected final LGCoreLiteSocialGraphListener socialGraph = new LGCoreLiteSocialGraphListener() {
		@Override
		public void onGetMyProfileAsyncComplete(int resultCode, String message, Profile profile) {
			payloads.add(profile);
			results.add("profile " + resultCode);
		}

		@Override
		public void onGetProfilesAsyncComplete(int resultCode, String message, Users profiles) {
			payloads.add(profiles);
			results.add("profiles " + resultCode);
		}

		@Override
		public void onSendMessageAsyncComplete(int resultCode, String message) {
			results.add("sent " + resultCode);
		}

		@Override
		public void onGetMyFriendsAsyncComplete(int resultCode, String message, Users user) {
			payloads.add(user);
			results.add("friends " + resultCode);
		}

		@Override
		public void onGetMyGameFriendsAsyncComplete(int resultCode, String message, Users user) {
			payloads.add(user);
			results.add("game friends " + resultCode);
		}
	};

	@Before
	public void startLine() throws Exception {
		// Reset before anything below is built, so the activity and the API start from this state.
		host.Device.newProcess();
		host.AndroidHost.install();
		LineApp.reset();
		LineApp.signIn("U100", "Ann");
		scc = new SccServer();
		// The server's address is published as line.scc.url before the API exists.
		System.setProperty("line.scc.url", scc.start());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		api = LGCoreLiteAPIFactory.createInstance(activity, APP_ID, "HIGH", listener);
	}

	@After
	public void stopScc() {
		// @After runs after failed tests too, so no server is left running.
		scc.stop();
	}

	/** init, then a login that the LINE app agrees to. */
	protected void loggedIn() throws Exception {
		api.init();
		api.login(activity);
		waitFor(() -> results.contains("login SUCCESS 0"));
		// Cleared so tests see only the callbacks that come after login.
		results.clear();
		payloads.clear();
	}

	protected static void reset(Class<?> type, String name, Object value) throws Exception {
		host.AndroidHost.reset(type, name, value);
	}

	/** Lets the worker threads and the main looper run until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit. The main looper is idled on each pass because work posted to it runs
		// only when the test thread drives it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Checked after the condition, so a condition met at the deadline still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// 10 ms between polls lets the worker threads make progress.
			Thread.sleep(10);
		}
	}
}
