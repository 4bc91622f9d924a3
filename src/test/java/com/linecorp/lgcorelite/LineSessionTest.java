package com.linecorp.lgcorelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.linecorp.common.android.scc.httpclient.HttpClient;
import com.linecorp.common.android.scc.impl.SCCImpl;
import com.linecorp.common.android.scc.impl.SCCUUIDManager;
import com.linecorp.game.commons.android.AES128;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.line.android.sdk.LineApp;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.notification.model.NotificationType;

import org.junit.Before;
import org.junit.Test;

import standin.SccServer;

public class LineSessionTest extends LineTestBase {

	@Before
	public void noNotices() {
		// Every test starts with no notices, so the first getNotice in the notice test sees CLEAR.
		LineNotice.setNotices();
	}

	/**
	 * Request paths in the order the server received them.
	 */
	private List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (SccServer.Post post : scc.received()) {
			paths.add(post.path);
		}
		return paths;
	}

	/**
	 * Waits for at least count posts, then gives 100 ms more so a late extra post would also
	 * arrive. The exact-count assert then catches duplicates.
	 */
	private void waitForPosts(int count) throws Exception {
		waitFor(() -> scc.received().size() >= count);
		Thread.sleep(100);
		assertEquals(count, scc.received().size());
	}

	/**
	 * ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast sent on the home key. Idling the main looper
	 * delivers it before the next step.
	 */
	private void pressHome() {
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginStartsTheSessionWithAccountPlayAndHeartbeat() throws Exception {
		loggedIn();
		// Three posts: account /scc/a, play /scc/p and heartbeat /scc/r. Their arrival order is
		// not fixed, hence containsAll.
		waitForPosts(3);
		assertTrue(paths().containsAll(java.util.Arrays.asList("/scc/a", "/scc/p", "/scc/r")));
		for (SccServer.Post post : scc.received()) {
			assertEquals(APP_ID, post.channelId);
		}
	}

	@Test
	public void theAccountRecordCarriesTheEncryptedMid() throws Exception {
		loggedIn();
		waitForPosts(3);
		String a = null;
		for (SccServer.Post post : scc.received()) {
			if (post.path.equals("/scc/a")) {
				a = post.body;
			}
		}
		// The record has six comma-separated fields. Field 0 is the encrypted value in hex, and
		// field 4 must be "2".
		String[] fields = a.split(",");
		assertEquals(6, fields.length);
		assertEquals("2", fields[4]);
		// Plain "AES" is the JCE default transformation, ECB with PKCS5 padding. The key is the
		// 16-byte value AES128 derives from the channel id.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES128.generate16ByteKey(APP_ID).getBytes("UTF-8"), "AES"));
		// Two hex characters per byte, so 64 characters give 32 bytes.
		byte[] emid = new byte[fields[0].length() / 2];
		for (int i = 0; i < emid.length; i++) {
			emid[i] = (byte) Integer.parseInt(fields[0].substring(2 * i, 2 * i + 2), 16);
		}
		assertEquals("LG,U100", new String(cipher.doFinal(emid), "UTF-8"));
	}

	@Test
	public void aRefusedHeartbeatIsRetriedLaterEachTime() throws Exception {
		// Every SCC post from here on is answered with 503.
		scc.answerWith(503);
		loggedIn();
		// After two heartbeats, the five-second wait shows that no further retry follows soon
		// after.
		waitFor(() -> Collections.frequency(paths(), "/scc/r") == 2);
		Thread.sleep(5000);
		assertEquals(2, Collections.frequency(paths(), "/scc/r"));
		api.pause(activity, true);
	}

	@Test
	public void moreThanFiveRequestsAtOnceWaitTheirTurn() throws Exception {
		// Holds back every answer until all six requests are sent, so they are all in flight
		// together.
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets the server hold all six exchanges at once. The default executor would
		// serve them one at a time on its dispatcher thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		// Six is one more than five, so at least one request must wait its turn. The test passes
		// only if each still ends with 200.
		for (int i = 0; i < 6; i++) {
			new HttpClient().send("GET", false, "http://127.0.0.1:" + server.getAddress().getPort() + "/", null, null, null,
					(data, code, e) -> codes.add(code), 5000, 5000);
		}
		answer.countDown();
		waitFor(() -> codes.size() == 6);
		server.stop(0);
		assertEquals(Collections.nCopies(6, 200), codes);
	}

	@Test
	public void pauseAfterHomeSendsPlayTimeAndResumeChecksTheDevice() throws Exception {
		loggedIn();
		waitForPosts(3);

		// Without a home-key press, pause posts nothing and the count stays at three.
		api.pause(activity, false);
		Thread.sleep(100);
		assertEquals(3, scc.received().size());

		pressHome();
		// After the home key, the same pause posts play time as the fourth post.
		api.pause(activity, false);
		waitForPosts(4);
		assertEquals("/scc/p", scc.received().get(3).path);

		api.resume(activity);
		// Resume runs the device check, then posts /scc/p and /scc/r as posts five and six.
		waitFor(() -> results.contains("litmus CLEAR"));
		waitForPosts(6);
		assertTrue(paths().subList(4, 6).containsAll(java.util.Arrays.asList("/scc/p", "/scc/r")));
	}

	@Test
	public void pauseOnDestroyDropsTheHomeKeyReceiver() throws Exception {
		loggedIn();
		waitForPosts(3);
		api.pause(activity, true);
		waitForPosts(4);
		// After a destroying pause and dispose(), the home key below must not cause another post.
		api.dispose();

		pressHome();
		api.pause(activity, false);
		Thread.sleep(100);
		assertEquals(4, scc.received().size());
	}

	@Test
	public void theTerminalIdIsKeptAcrossRestarts() throws Exception {
		loggedIn();
		waitForPosts(3);
		String terminalId = scc.received().get(0).terminalId;
		// 32 lowercase hex characters, stored in the SCC_UUID file under filesDir.
		assertTrue(terminalId.matches("[0-9a-f]{32}"));
		assertTrue(new File(activity.getFilesDir(), "SCC_UUID").exists());

		// Clearing the cached instance and UUID makes the next login read the id back from the
		// file.
		reset(SCCImpl.class, "sInstance", null);
		reset(SCCUUIDManager.class, "uuid", null);
		api.login(activity);
		waitForPosts(5);
		// get(4) is the fifth post, which is sent after the second login.
		assertEquals(terminalId, scc.received().get(4).terminalId);
	}

	@Test
	public void aRenewedTokenAsksForAnotherLogin() throws Exception {
		loggedIn();
		// A renewed token makes the first callback a retry request rather than a login result.
		LineApp.renewToken();
		assertEquals("retry", results.get(0));
	}

	@Test
	public void onDemandCheckFindsTheDeviceClean() throws Exception {
		api.init();
		api.detectRootingAndGameCheating();
		waitFor(() -> results.contains("litmus CLEAR"));
	}

	@Test
	public void noticesTellClearForceUpdateAndMaintenance() throws Exception {
		api.init();
		api.getNotice(true);
		LineNotice.setNotices(new NotificationData(NotificationType.forceupdate, "Update"));
		api.getNotice(true);
		LineNotice.setNotices(new NotificationData(NotificationType.notice, "Hello"), new NotificationData(NotificationType.forceupdate, "Update"),
				new NotificationData(NotificationType.maintenance, "Down"));
		api.getNotice(true);

		// One callback per getNotice. With several notices, maintenance wins over forceupdate and
		// notice.
		assertEquals(java.util.Arrays.asList("notice CLEAR 0", "notice FORCEUPDATE 0", "notice MAINTENANCE 0"), results);
	}

	@Test
	public void twoForceUpdatesAreStillAForceUpdate() throws Exception {
		api.init();
		// Two notices of the same type still give a single FORCEUPDATE callback.
		LineNotice.setNotices(new NotificationData(NotificationType.forceupdate, "Update"), new NotificationData(NotificationType.forceupdate, "Again"));
		api.getNotice(true);
		assertEquals(java.util.Arrays.asList("notice FORCEUPDATE 0"), results);
	}
}
