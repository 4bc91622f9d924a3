package jp.naver.common.android.notice;

import jp.naver.common.android.notice.model.NoticeCallbackResult;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): receives a notice request's result.
 */
public interface LineNoticeCallback<T> {

	void onResult(boolean success, NoticeCallbackResult<T> result);
}
