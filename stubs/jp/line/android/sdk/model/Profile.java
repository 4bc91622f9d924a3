package jp.line.android.sdk.model;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): the profile of a LINE user.
 */
public class Profile extends User {

	public Profile(String mid, String displayName, String pictureUrl, String statusMessage) {
		super(mid, displayName, pictureUrl, statusMessage);
	}
}
