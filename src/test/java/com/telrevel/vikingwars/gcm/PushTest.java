package com.telrevel.vikingwars.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telrevel.vikingwars.main.Gems;
import com.telrevel.vikingwars.main.GemsJNI;
import com.telrevel.vikingwars.utils.GemsConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.AppTestBase;
import platforms.ActivitySplashEntry;

public class PushTest extends AppTestBase {

	private Gems gems;

	/**
	 * Waits until the game server holds an id for the session, since registration finishes off the
	 * main thread.
	 */
	private void registered(String session) throws Exception {
		gems = startGame();
		GemsJNI.RequestRegistGCM(session);
		device.until(() -> gameServer.registration(session) != null);
	}

	/** GCM delivers a push to the app, and Android runs the service that the receiver starts. */
	private Notification push(Intent push, int id) {
		push.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(gems.getPackageName());
		gems.sendBroadcast(push);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent service = shadowOf(gems.getApplication()).getNextStartedService();
		assertEquals(GemsGCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GemsGCMIntentService.class, service).create().handleIntent();
		NotificationManager nm = (NotificationManager) gems.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void registeringSendsTheIdWithTheSessionAndCountryToTheGameServer() throws Exception {
		registered("session-1");
		String regid = GemsConfig.getPrefString(gems, GemsGCMHelper.PREF_KEY_REGID);
		assertTrue(regid.startsWith("APA91b"));
		assertEquals(regid, gameServer.registration("session-1"));
		// The country code is sent along with the registration.
		assertTrue(gameServer.requests().toString().contains("country_code=EN"));
	}

	@Test
	public void aSessionWithoutAStoredIdRegisters() throws Exception {
		gems = startGame();
		// Setting a session while no id is stored is enough to start the registration.
		GemsJNI.setSessionId("session-2");
		device.until(() -> gameServer.registration("session-2") != null);
		assertEquals("session-2", gems.getSessionId());
	}

	@Test
	public void unregisteringRemovesTheIdOnTheGameServer() throws Exception {
		registered("session-1");
		GemsJNI.RequestUnRegistGCM("session-1");
		device.until(() -> gameServer.registration("session-1") == null);
		assertNull(GemsConfig.getPrefString(gems, GemsGCMHelper.PREF_KEY_REGID));
	}

	@Test
	public void logoutForgetsTheStoredId() throws Exception {
		registered("session-1");
		GemsJNI.onLogout();
		device.until(() -> !GemsConfig.hasPref(gems, GemsGCMHelper.PREF_KEY_REGID));
	}

	@Test
	public void aPushShowsANotificationThatOpensTheLauncherWithItsEvent() throws Exception {
		gems = startGame();
		// event_id is sent as text and must arrive in the launch intent as an int.
		Notification note = push(new Intent().putExtra("title", "Raid tonight").putExtra("msg", "Join the raid at 20:00").putExtra("event_id", "7"), 7);
		assertEquals("Raid tonight", shadowOf(note).getContentTitle());
		assertEquals("Join the raid at 20:00", shadowOf(note).getContentText());
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(ActivitySplashEntry.class.getName(), open.getComponent().getClassName());
		assertEquals(7, open.getIntExtra("event_id", 0));

		Notification later = push(new Intent().putExtra("title", "Siege").putExtra("msg", "The siege starts").putExtra("event_id", "8"), 8);
		assertEquals(8, shadowOf(later.contentIntent).getSavedIntent().getIntExtra("event_id", 0));
		// The second push must not change the intent of the first notification.
		assertEquals(7, shadowOf(note.contentIntent).getSavedIntent().getIntExtra("event_id", 0));
	}

	@Test
	public void aPushWithoutATitleShowsTheAppName() throws Exception {
		gems = startGame();
		Notification note = push(new Intent().putExtra("msg", "Your gems are ready"), 0);
		assertEquals("Viking Wars", shadowOf(note).getContentTitle());
	}

	@Test
	public void onlyAMessageWithTextIsShown() throws Exception {
		gems = startGame();
		// A push without msg shows nothing, and neither does one of type deleted_messages even
		// when it has a msg.
		assertNull(push(new Intent().putExtra("title", "Empty").putExtra("event_id", "3"), 3));
		assertNull(push(new Intent().putExtra("message_type", "deleted_messages").putExtra("msg", "gone").putExtra("event_id", "4"), 4));
	}
}
