package jp.naver.common.android.notice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.naver.common.android.notice.model.NoticeCallbackResult;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.notification.model.NotificationList;
import jp.naver.common.android.notice.notification.model.UnifiedNotices;

/**
 * Stand-in for the LINE Notice SDK (notices, banners, force update and maintenance from LINE's
 * notice server), which can't be had here. It returns the notices that the host gave it with
 * setNotices, none by default.
 */
public class LineNotice {

	private static List<NotificationData> notices = new ArrayList<NotificationData>();

	public static void setNotices(NotificationData... given) {
		notices = new ArrayList<NotificationData>(Arrays.asList(given));
	}

	public static void init(Context context) {
	}

	public static void setNoticeListener(LineNoticeListener listener) {
	}

	public static void getNotices(boolean requestToServer, LineNoticeCallback<UnifiedNotices> callback) {
		UnifiedNotices unified = new UnifiedNotices(new NotificationList(new ArrayList<NotificationData>(notices)));
		callback.onResult(true, new NoticeCallbackResult<UnifiedNotices>(unified));
	}
}
