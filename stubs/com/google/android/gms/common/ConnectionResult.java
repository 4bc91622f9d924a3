package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (see GooglePlayServicesUtil): the result codes.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
