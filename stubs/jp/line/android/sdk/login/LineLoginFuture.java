package jp.line.android.sdk.login;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.model.AccessToken;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): a login in progress and how it ended.
 */
public class LineLoginFuture {

	public enum ProgressOfLogin {
		STARTED, SUCCESS, CANCELED, FAILED
	}

	private ProgressOfLogin progress = ProgressOfLogin.STARTED;
	private AccessToken accessToken;
	private Throwable cause;
	private final List<LineLoginFutureListener> listeners = new ArrayList<LineLoginFutureListener>();

	public void addFutureListener(LineLoginFutureListener listener) {
		synchronized (this) {
			if (progress == ProgressOfLogin.STARTED) {
				listeners.add(listener);
				return;
			}
		}
		listener.loginComplete(this);
	}

	public synchronized ProgressOfLogin getProgress() {
		return progress;
	}

	public synchronized AccessToken getAccessToken() {
		return accessToken;
	}

	public synchronized Throwable getCause() {
		return cause;
	}

	void complete(ProgressOfLogin result, AccessToken token, Throwable failure) {
		List<LineLoginFutureListener> waiting;
		synchronized (this) {
			progress = result;
			accessToken = token;
			cause = failure;
			waiting = new ArrayList<LineLoginFutureListener>(listeners);
		}
		for (LineLoginFutureListener listener : waiting) {
			listener.loginComplete(this);
		}
	}
}
