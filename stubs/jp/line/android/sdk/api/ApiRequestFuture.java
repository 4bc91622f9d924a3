package jp.line.android.sdk.api;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): an API call in progress and its answer.
 */
public class ApiRequestFuture<T> {

	private final ApiRequestFutureListener<T> listener;
	private volatile FutureStatus status = FutureStatus.PROCESSING;
	private T responseObject;
	private Throwable cause;

	ApiRequestFuture(ApiRequestFutureListener<T> listener) {
		this.listener = listener;
	}

	public boolean isDone() {
		return status != FutureStatus.PROCESSING;
	}

	public FutureStatus getStatus() {
		return status;
	}

	public T getResponseObject() {
		return responseObject;
	}

	public Throwable getCause() {
		return cause;
	}

	void complete(T response, Throwable failure) {
		responseObject = response;
		cause = failure;
		status = failure == null ? FutureStatus.SUCCESS : FutureStatus.FAILED;
		if (listener != null) {
			listener.requestComplete(this);
		}
	}
}
