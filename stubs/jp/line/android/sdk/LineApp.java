package jp.line.android.sdk;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.model.Profile;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): the LINE app of the device, as the host sets it up: the account signed in to it, that
 * account's friends (and which of them play this game), whether the user agrees on the login
 * screen, and the messages that were sent.
 */
public class LineApp {

	private static Profile account = null;
	private static final List<Profile> friends = new ArrayList<Profile>();
	private static final List<String> gameFriends = new ArrayList<String>();
	private static boolean agree = true;
	private static final List<String> sentMessages = new ArrayList<String>();

	public static synchronized void signIn(String mid, String displayName) {
		account = new Profile(mid, displayName, "https://profile.line.example/" + mid, "");
	}

	public static synchronized void addFriend(String mid, String displayName, boolean playsThisGame) {
		friends.add(new Profile(mid, displayName, "https://profile.line.example/" + mid, ""));
		if (playsThisGame) {
			gameFriends.add(mid);
		}
	}

	/** What the user does on the login screen: agree, or cancel. */
	public static synchronized void answerLogin(boolean agreeToLogin) {
		agree = agreeToLogin;
	}

	/** The LINE app renews the access token of the signed-in account. */
	public static void renewToken() {
		LineSdkContextManager.getSdkContext().getAuthManager().renew();
	}

	/** Each message sent, as "to:template:message". */
	public static synchronized List<String> sentMessages() {
		return new ArrayList<String>(sentMessages);
	}

	public static synchronized Profile account() {
		return account;
	}

	public static synchronized boolean agrees() {
		return agree;
	}

	/** The account's friends in the order they were added; with gameOnly, those who play this game. */
	public static synchronized List<Profile> friends(boolean gameOnly) {
		List<Profile> list = new ArrayList<Profile>();
		for (Profile friend : friends) {
			if (!gameOnly || gameFriends.contains(friend.mid)) {
				list.add(friend);
			}
		}
		return list;
	}

	public static synchronized void send(String message) {
		sentMessages.add(message);
	}

	public static synchronized void reset() {
		account = null;
		friends.clear();
		gameFriends.clear();
		agree = true;
		sentMessages.clear();
	}
}
