/*
 * Static helpers that read the device's country code from the SIM, the app's resource
 * configuration or the default locale, and its language code through the notice library's
 * LanguageUtil; getCountryCode combines the country sources with a validity check.
 */
package com.linecorp.lgcorelite.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;

import java.util.Locale;

import jp.naver.common.android.notice.util.LanguageUtil;

public class LGLocaleUtil {
	
	private static final String TAG = "LGLocalUtil";

	public static String getCountryCodeBySim(Context context) {
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = tm.getSimCountryIso();
        Log.d(TAG, "simCountryIso:" + simCountryIso);
        
        return simCountryIso;
	}
	
	public static String getCountryCodeByLocale() {
		String defaultLocaleCountryIso = Locale.getDefault().getCountry();
        Log.d(TAG, "defaultLocaleCountryIso:" + defaultLocaleCountryIso);
        
        return defaultLocaleCountryIso;
	}
	
	public static String getCountryCodeByConfig(Context context) {
		Resources rs = context.getResources();
        Configuration cf = rs.getConfiguration();
        return cf.locale.getCountry();
	}

	/*
	 * region code를 얻는 3가지 방법 중 하나를 적용하되, 해당 결과값이 유효하지 않을 경우 다음 방법을 차례차례 시도한다.
	 * 3가지 방법으로 얻지 못할 경우 "ZZ" 를 반환한다.
	 */
	public static String getCountryCode(Context context) {
		String result = "";
		result = getCountryCodeBySim(context);
		
		// Example: with no SIM country the empty result fails the check and the configuration
		// locale's country, such as JP, replaces it; Locale.getDefault is consulted only if that
		// is also invalid.
		if (isValidCountryCode(result) == false) {
			result = getCountryCodeByConfig(context);
		}
		
		if (isValidCountryCode(result) == false) {
			result = getCountryCodeByLocale();
			result = isValidCountryCode(result) ? result : "ZZ";
		}
		
		return result;
	}
	
	private static boolean isValidCountryCode(String countryCode) {
		// Valid means non-empty and at most two characters, so a two-letter code such as kr passes
		// while null or an empty string fails; letter case is not checked.
		return TextUtils.isEmpty(countryCode) == false && countryCode.length() <= 2;
	}
	

    public static String getLanguageCode(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        return LanguageUtil.getLanguageCode(config.locale);
    }

}
