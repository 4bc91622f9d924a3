package jp.line.android.sdk.exception;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): the error status a LINE server answered.
 */
public class LineSdkApiServerError {

	public final int statusCode;
	public final String statusMessage;

	public LineSdkApiServerError(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}
}
