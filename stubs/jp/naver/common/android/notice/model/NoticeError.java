package jp.naver.common.android.notice.model;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice): why a notice request failed.
 */
public class NoticeError {

	private final String type;
	private final String message;

	public NoticeError(String type, String message) {
		this.type = type;
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public String getLocalizedMessage() {
		return message;
	}
}
