package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the Google Play APK expansion downloader library (see DownloaderClientMarshaller)): the downloader service as its clients see it.
 */
public interface IDownloaderService {

	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void setDownloadFlags(int flags);

	void onClientUpdated(Messenger clientMessenger);
}
