package jp.naver.common.android.notice.util;

import java.util.Locale;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): country and language of the device's locale.
 */
public class LanguageUtil {

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguageCode() {
		return getLanguageCode(Locale.getDefault());
	}

	public static String getLanguageCode(Locale locale) {
		return locale.getLanguage();
	}
}
