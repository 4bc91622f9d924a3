package jp.naver.common.android.notice.commons;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): string tests.
 */
public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
