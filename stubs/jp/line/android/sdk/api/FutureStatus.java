package jp.line.android.sdk.api;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): where an API call is.
 */
public enum FutureStatus {
	PROCESSING, SUCCESS, CANCELED, FAILED
}
