package jp.line.android.sdk;

import android.content.Context;

/**
 * Stand-in for the LINE SDK for Android (LINE login, the LINE API for profiles, friends and
 * messages), a sign-in service that can't be had here. The LINE app's part, the account signed in
 * on the device, its friends and the user's answer on the login screen, is played by the host
 * through LineApp; the SDK side keeps the access token of the last login.
 */
public class LineSdkContextManager {

	private static LineSdkContext sdkContext;

	public static void initialize(Context context) {
		sdkContext = new LineSdkContext(context.getApplicationContext());
	}

	public static LineSdkContext getSdkContext() {
		return sdkContext;
	}
}
