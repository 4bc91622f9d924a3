package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for the Google Play APK expansion downloader library (see DownloaderClientMarshaller)): the client side of the downloader service's connection.
 */
public interface IStub {

	Messenger getMessenger();

	void connect(Context context);

	void disconnect(Context context);
}
