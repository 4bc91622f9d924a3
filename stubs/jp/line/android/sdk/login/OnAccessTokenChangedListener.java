package jp.line.android.sdk.login;

import jp.line.android.sdk.model.AccessToken;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): told when the access token changes.
 */
public interface OnAccessTokenChangedListener {

	void onAccessTokenChanged(AccessToken newAccessToken);
}
