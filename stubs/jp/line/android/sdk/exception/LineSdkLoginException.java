package jp.line.android.sdk.exception;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): a failed login.
 */
public class LineSdkLoginException extends Exception {

	public final LineSdkLoginError error;
	public final int errorCode;

	public LineSdkLoginException(LineSdkLoginError error, int errorCode, String message) {
		super(message);
		this.error = error;
		this.errorCode = errorCode;
	}
}
