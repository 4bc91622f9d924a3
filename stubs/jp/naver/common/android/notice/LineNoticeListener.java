package jp.naver.common.android.notice;

import jp.naver.common.android.notice.notification.model.NotificationData;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): app links and banners from notices.
 */
public interface LineNoticeListener {

	void onReceiveAppLink(String linkInfo);

	void onShowBanner(NotificationData notification);
}
