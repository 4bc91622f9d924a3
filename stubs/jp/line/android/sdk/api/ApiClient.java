package jp.line.android.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.line.android.sdk.LineApp;
import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.AccessToken;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): the LINE API with the token of the login, answered on its own thread from the LINE
 * app's account. Offline it fails with an IOException; without a valid token with HTTP 401.
 */
public class ApiClient {

	private final Context context;
	private final LineAuthManager authManager;

	public ApiClient(Context context, LineAuthManager authManager) {
		this.context = context;
		this.authManager = authManager;
	}

	public ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener) {
		return call(listener, new Callable<Profile>() {
			@Override
			public Profile call() {
				return LineApp.account();
			}
		});
	}

	public ApiRequestFuture<Users> getFriends(final int start, final int display, ApiRequestFutureListener<Users> listener) {
		return call(listener, new Callable<Users>() {
			@Override
			public Users call() {
				return page(LineApp.friends(false), start, display);
			}
		});
	}

	/** The friends who play the same game. */
	public ApiRequestFuture<Users> getSameChannelFriends(final int start, final int display, ApiRequestFutureListener<Users> listener) {
		return call(listener, new Callable<Users>() {
			@Override
			public Users call() {
				return page(LineApp.friends(true), start, display);
			}
		});
	}

	public ApiRequestFuture<Users> getProfiles(final List<String> mids, ApiRequestFutureListener<Users> listener) {
		return call(listener, new Callable<Users>() {
			@Override
			public Users call() {
				List<Profile> found = new ArrayList<Profile>();
				List<Profile> known = LineApp.friends(false);
				known.add(LineApp.account());
				for (Profile profile : known) {
					if (mids.contains(profile.mid)) {
						found.add(profile);
					}
				}
				return new Users(found.size(), found.size(), 0, mids.size(), found);
			}
		});
	}

	/** Sends a message made from a template to friends of the account. */
	public ApiRequestFuture<String> sendMessage(final List<String> toMids, final String templateId, final Map<String, String> params,
			ApiRequestFutureListener<String> listener) {
		return call(listener, new Callable<String>() {
			@Override
			public String call() throws LineSdkApiException {
				List<String> friendMids = new ArrayList<String>();
				for (Profile friend : LineApp.friends(false)) {
					friendMids.add(friend.mid);
				}
				if (toMids.isEmpty() || !friendMids.containsAll(toMids)) {
					throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, 400, new LineSdkApiServerError(400, "not a friend"));
				}
				for (String mid : toMids) {
					LineApp.send(mid + ":" + templateId + ":" + params);
				}
				return String.valueOf(toMids.size());
			}
		});
	}

	private static Users page(List<Profile> all, int start, int display) {
		List<Profile> page = all.subList(Math.min(start, all.size()), Math.min(start + display, all.size()));
		return new Users(page.size(), all.size(), start, display, new ArrayList<Profile>(page));
	}

	private <T> ApiRequestFuture<T> call(ApiRequestFutureListener<T> listener, final Callable<T> answer) {
		final ApiRequestFuture<T> future = new ApiRequestFuture<T>(listener);
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				AccessToken token = authManager.getAccessToken();
				Profile account = LineApp.account();
				if (network == null || !network.isConnected()) {
					future.complete(null, new IOException("The network is unreachable."));
				} else if (token == null || account == null || !account.mid.equals(token.mid)) {
					future.complete(null, new LineSdkApiException(LineSdkApiError.SERVER_ERROR, 401, new LineSdkApiServerError(401, "expired access token")));
				} else {
					try {
						future.complete(answer.call(), null);
					} catch (Exception e) {
						future.complete(null, e);
					}
				}
			}
		}).start();
		return future;
	}
}
