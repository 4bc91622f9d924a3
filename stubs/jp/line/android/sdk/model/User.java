package jp.line.android.sdk.model;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): a LINE user.
 */
public class User {

	public final String mid;
	public final String displayName;
	public final String pictureUrl;
	public final String statusMessage;

	public User(String mid, String displayName, String pictureUrl, String statusMessage) {
		this.mid = mid;
		this.displayName = displayName;
		this.pictureUrl = pictureUrl;
		this.statusMessage = statusMessage;
	}
}
