package jp.line.android.sdk;

import android.content.Context;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.login.LineAuthManager;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): the SDK's login and API parts for one app.
 */
public class LineSdkContext {

	private final LineAuthManager authManager;
	private final ApiClient apiClient;

	LineSdkContext(Context context) {
		authManager = new LineAuthManager(context);
		apiClient = new ApiClient(context, authManager);
	}

	public LineAuthManager getAuthManager() {
		return authManager;
	}

	public ApiClient getApiClient() {
		return apiClient;
	}
}
