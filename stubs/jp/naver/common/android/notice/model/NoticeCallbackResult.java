package jp.naver.common.android.notice.model;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): a request's data, or its error.
 */
public class NoticeCallbackResult<T> {

	private final T data;
	private final NoticeError error;

	public NoticeCallbackResult(T data) {
		this.data = data;
		this.error = null;
	}

	public NoticeCallbackResult(NoticeError error) {
		this.data = null;
		this.error = error;
	}

	public boolean isSuccess() {
		return error == null;
	}

	public T getData() {
		return data;
	}

	public NoticeError getError() {
		return error;
	}
}
