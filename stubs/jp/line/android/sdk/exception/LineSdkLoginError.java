package jp.line.android.sdk.exception;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): why a login failed.
 */
public enum LineSdkLoginError {
	FAILED_START_LOGIN_ACTIVITY, FAILED_A2A_LOGIN, FAILED_WEB_LOGIN, UNKNOWN
}
