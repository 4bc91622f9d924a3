package jp.line.android.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.line.android.sdk.LineApp;
import jp.line.android.sdk.exception.LineSdkLoginError;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.model.AccessToken;
import jp.line.android.sdk.model.Profile;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): logs in through the LINE app and keeps the access token of the login in the app's
 * preferences, so that it outlives a restart.
 */
public class LineAuthManager {

	private final SharedPreferences prefs;
	private final List<OnAccessTokenChangedListener> listeners = new CopyOnWriteArrayList<OnAccessTokenChangedListener>();

	public LineAuthManager(Context context) {
		prefs = context.getSharedPreferences("jp.line.android.sdk", Context.MODE_PRIVATE);
	}

	/** The LINE app asks the user, then answers on its own thread. */
	public LineLoginFuture login(Activity activity) {
		// The activity is unused, so no screen opens, unlike the LINE SDK, which starts the LINE
		// app or a web login from it.
		final LineLoginFuture future = new LineLoginFuture();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Profile account = LineApp.account();
				if (!LineApp.agrees()) {
					future.complete(LineLoginFuture.ProgressOfLogin.CANCELED, null, null);
				} else if (account == null) {
					future.complete(LineLoginFuture.ProgressOfLogin.FAILED, null,
							new LineSdkLoginException(LineSdkLoginError.FAILED_A2A_LOGIN, 401, "No LINE account is signed in."));
				} else {
					future.complete(LineLoginFuture.ProgressOfLogin.SUCCESS, issue(account.mid), null);
				}
			}
		}).start();
		return future;
	}

	public void logout() {
		prefs.edit().clear().commit();
	}

	public void addOnAccessTokenChangedListener(OnAccessTokenChangedListener listener) {
		listeners.add(listener);
	}

	/** The token of the last login, or null after logout. */
	public AccessToken getAccessToken() {
		String token = prefs.getString("accessToken", null);
		return token == null ? null : new AccessToken(prefs.getString("mid", null), token);
	}

	/** Replaces the token of the current login and tells the listeners. */
	public void renew() {
		AccessToken current = getAccessToken();
		if (current != null) {
			AccessToken renewed = issue(current.mid);
			for (OnAccessTokenChangedListener listener : listeners) {
				listener.onAccessTokenChanged(renewed);
			}
		}
	}

	private AccessToken issue(String mid) {
		AccessToken token = new AccessToken(mid, UUID.randomUUID().toString());
		prefs.edit().putString("mid", mid).putString("accessToken", token.accessToken).commit();
		return token;
	}
}
