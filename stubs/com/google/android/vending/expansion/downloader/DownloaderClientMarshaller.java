package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Google Play APK expansion downloader library, which can't be had here. No
 * download happens: the game's data ships in the APK, so a download is never required.
 */
public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		return NO_DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
		return null;
	}
}
