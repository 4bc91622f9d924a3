package jp.naver.common.android.notice.notification.model;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): what a notice is.
 */
public enum NotificationType {
	notice, banner, forceupdate, maintenance
}
