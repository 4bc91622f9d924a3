package jp.naver.common.android.notice.model;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): the notice server's phase.
 */
public enum LineNoticePhase {
	REAL
}
