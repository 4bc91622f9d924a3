package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * Stand-in for Google Cloud Messaging of Google Play services, a push service that can't be had
 * here. A registration id is made from this device's id and the sender's; the type of a push is
 * read from its intent.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((device + "/" + context.getPackageName() + "/" + senderIds[0]).getBytes("UTF-8"));
			StringBuilder id = new StringBuilder("APA91b");
			for (int i = 0; i < 24; i++) {
				id.append(String.format("%02x", digest[i] & 0xff));
			}
			return id.toString();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	public void unregister() throws IOException {
	}

	/** The intent's message_type; a push without one is a message. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
