package com.telrevel.vikingwars.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * The downloader's alarm: resumes the expansion file download if it still has to be done.
 */
public class ExpansionFileAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Starts the download service only when the expansion files are still needed; a
			// failure to look up the package is only logged.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, null, ExpansionFileDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
