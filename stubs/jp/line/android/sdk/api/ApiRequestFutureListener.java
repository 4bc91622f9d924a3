package jp.line.android.sdk.api;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): told when an API call ends.
 */
public interface ApiRequestFutureListener<T> {

	void requestComplete(ApiRequestFuture<T> future);
}
