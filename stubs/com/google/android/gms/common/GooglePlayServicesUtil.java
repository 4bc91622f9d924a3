package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services, which can't be had here: it is always there.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
