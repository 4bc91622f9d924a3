package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the Google Play APK expansion downloader library (see DownloaderClientMarshaller)): the service's proxy; there is no service here.
 */
public class DownloaderServiceMarshaller {

	public static IDownloaderService CreateProxy(Messenger messenger) {
		return null;
	}
}
