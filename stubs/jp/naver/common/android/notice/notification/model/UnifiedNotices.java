package jp.naver.common.android.notice.notification.model;

import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.model.NoticeError;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): the notices, the board's new count and the app info of one request.
 */
public class UnifiedNotices {

	public boolean notificationResult = true;
	public NotificationList notifications;
	public NoticeError notificationError;
	public boolean newCountResult = true;
	public BoardNewCount newCount = new BoardNewCount(0);
	public NoticeError newCountError;
	public boolean appInfoResult = true;
	public AppInfoData appInfo = new AppInfoData();
	public NoticeError appInfoError;

	public UnifiedNotices(NotificationList notifications) {
		this.notifications = notifications;
	}
}
