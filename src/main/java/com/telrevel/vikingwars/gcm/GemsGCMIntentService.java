/*
 * Handles each intent forwarded by GemsGCMBroadcastReceiver on the IntentService worker thread.
 * Ordinary push messages with a non-empty msg become a system notification, and the receiver's
 * wake lock is then released. Send-error and deleted-message types, empty extras, and messages
 * without msg are dropped silently. Tapping the notification opens ActivitySplashEntry with the
 * push's event_id. That same event_id also serves as the notification id and the PendingIntent
 * request code.
 */
package com.telrevel.vikingwars.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telrevel.vikingwars.utils.GemsResource;

import platforms.ActivitySplashEntry;

@SuppressLint({"HandlerLeak", "ShowToast"})
public class GemsGCMIntentService extends IntentService {
	public static final String TAG = GemsGCMIntentService.class.getCanonicalName();
	
	public static final int EVENT_ID_DEFAULT = 0;
	
	// Used only as the worker thread name passed to IntentService.
	private static String PROJECT_ID = "YOUR_GCM_SENDER_ID";
	
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GemsGCMIntentService() {
		super(PROJECT_ID);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		
		// check out Bundle Object from Server
		if (extras != null && !extras.isEmpty() && !GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
				&& !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			
			// Only plain data messages get past this check; any other type that passed the filter
			// above is ignored.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String ticker = extras.getString("ticker", null);
				String title = extras.getString("title", null);
				String msg = extras.getString("msg", null);
				// event_id arrives as a string. A missing or non-numeric value leaves it at 0; for
				// example, "12" gives 12 and "abc" gives 0.
				String _eventId = extras.getString("event_id");
				int eventId = EVENT_ID_DEFAULT;
				try {
					if(_eventId != null) {
						eventId = Integer.valueOf(_eventId);
					}
				}
				catch(NumberFormatException e) {
					// Ignore this error
				}
				// A push without msg text never shows anything, even if it has a title or ticker.
				if(!TextUtils.isEmpty(msg)) {
					sendNotification(msg, eventId, ticker, title);
				}
			}
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GemsGCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg, int eventId, String ticker, String title) {

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, ActivitySplashEntry.class);
		notificationIntent.putExtra("event_id", eventId);
		// One PendingIntent per event id, carrying this push's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, eventId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The icon and app name are looked up by resource name at runtime, and the app name fills
		// in a missing ticker or title.
		String appName = getString(GemsResource.getStringId(this, "app_name"));
		int resIcon = GemsResource.getDrawableId(this, "icon");
		
		if(TextUtils.isEmpty(ticker)) {
			ticker = appName;
		}
		if(TextUtils.isEmpty(title)) {
			title = appName;
		}
		
		// BigTextStyle lets long messages expand, while setContentText supplies the collapsed
		// one-line view. Auto-cancel removes the notification once it is tapped.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(resIcon)
				.setTicker(ticker)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg)
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

		mBuilder.setContentIntent(contentIntent);
		// Because eventId is the notification id, a push with the same event_id replaces the
		// notification already shown instead of adding another. All pushes without a valid
		// event_id share id 0.
		mNotificationManager.notify(eventId, mBuilder.build());
	}
}
