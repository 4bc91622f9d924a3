package jp.line.android.sdk.model;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): the access token of a login.
 */
public class AccessToken {

	public final String mid;
	public final String accessToken;

	public AccessToken(String mid, String accessToken) {
		this.mid = mid;
		this.accessToken = accessToken;
	}
}
