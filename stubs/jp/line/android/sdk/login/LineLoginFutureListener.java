package jp.line.android.sdk.login;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): told when a login ends.
 */
public interface LineLoginFutureListener {

	void loginComplete(LineLoginFuture future);
}
