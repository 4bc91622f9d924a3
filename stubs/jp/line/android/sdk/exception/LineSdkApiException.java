package jp.line.android.sdk.exception;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): a failed API call.
 */
public class LineSdkApiException extends Exception {

	public final LineSdkApiError apiError;
	public final int httpStatusCode;
	public final LineSdkApiServerError serverError;

	public LineSdkApiException(LineSdkApiError apiError, int httpStatusCode, LineSdkApiServerError serverError) {
		super(apiError + " " + httpStatusCode);
		this.apiError = apiError;
		this.httpStatusCode = httpStatusCode;
		this.serverError = serverError;
	}

	/** The server refused the token (HTTP 401). */
	public boolean isAccessTokenExpired() {
		return httpStatusCode == 401;
	}
}
