package jp.naver.common.android.notice.notification.model;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): one notice.
 */
public class NotificationData {

	private final NotificationType type;
	private final String title;

	public NotificationData(NotificationType type, String title) {
		this.type = type;
		this.title = title;
	}

	public NotificationType getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + ": " + title;
	}
}
