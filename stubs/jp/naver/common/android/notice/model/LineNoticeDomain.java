package jp.naver.common.android.notice.model;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): the kind of app asking.
 */
public enum LineNoticeDomain {
	LINE3RD
}
