package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Google Play APK expansion downloader library (see DownloaderClientMarshaller)): progress of a download.
 */
public class DownloadProgressInfo {

	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;
}
