package jp.naver.common.android.notice.appinfo.dto;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): what the notice server knows of the app.
 */
public class AppInfoData {
}
