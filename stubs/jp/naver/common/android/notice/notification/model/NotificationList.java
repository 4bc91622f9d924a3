package jp.naver.common.android.notice.notification.model;

import java.util.List;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): the notices of a request.
 */
public class NotificationList {

	private final List<NotificationData> notifications;

	public NotificationList(List<NotificationData> notifications) {
		this.notifications = notifications;
	}

	public List<NotificationData> getNotifications() {
		return notifications;
	}
}
