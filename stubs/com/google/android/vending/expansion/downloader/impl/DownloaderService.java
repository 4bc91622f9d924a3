package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for the Google Play APK expansion downloader library (see DownloaderClientMarshaller)): the service that would download the expansion files, checked with the publisher key; it
 * downloads nothing.
 */
public abstract class DownloaderService extends IntentService {

	public DownloaderService() {
		super("LVLDownloadService");
	}

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
