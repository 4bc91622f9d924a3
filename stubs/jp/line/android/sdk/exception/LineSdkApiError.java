package jp.line.android.sdk.exception;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): why an API call failed.
 */
public enum LineSdkApiError {
	NOT_FOUND_ACCESS_TOKEN, SERVER_ERROR, ILLEGAL_RESPONSE, UNKNOWN
}
