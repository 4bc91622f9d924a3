package com.minolor.gemstore.sdk.session;

/**
 * Constants of this SDK build that travel with its requests.
 */
public final class SdkDefaults {

	/** Sent as "sdk-version" in every request envelope. */
	public static final String sdkVersion = "1.0";

	/** Attempts the older request client makes for one request. */
	public static final int retryLimit = 3;
}
