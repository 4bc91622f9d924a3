package com.linecorp.common.android.scc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether and how the device is connected.
 */
public class SCCReachability {

	private static ConnectivityManager connectivity;

	/**
	 * Until this runs, every query answers as offline: -1 and false.
	 */
	public static void initialize(Context context) {
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** ConnectivityManager's type of the active network, -1 without one. */
	public static int getCurrentNetworkType() {
		NetworkInfo network = activeNetwork();
		return network == null ? -1 : network.getType();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo network = activeNetwork();
		// A network that is present but still connecting counts as not connected.
		return network != null && network.isConnected();
	}

	private static NetworkInfo activeNetwork() {
		return connectivity == null ? null : connectivity.getActiveNetworkInfo();
	}
}
