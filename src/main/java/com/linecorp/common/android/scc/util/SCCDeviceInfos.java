package com.linecorp.common.android.scc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.linecorp.common.android.scc.SCCConstants;

import java.util.Locale;

/**
 * Device facts that go into the SCC records.
 */
public class SCCDeviceInfos {

	/** The SIM's country, else the configuration's, else the default locale's, upper case. */
	public static String getCountryCode(Context context) {
		String country = getCountryCodeBySim(context);
		// Only the "__" marker falls through here; an empty configuration country then falls to
		// the locale.
		if (SCCConstants.UnknownSimCountryIso.equals(country)) {
			country = getCountryCodeByConfig(context);
		}
		if (country.length() == 0) {
			country = getCountryCodeByLocale();
		}
		// Locale.US keeps the upper-casing free of locale rules such as the Turkish dotless i.
		return country.toUpperCase(Locale.US);
	}

	/** The SIM's country, or "__" without a SIM. */
	public static String getCountryCodeBySim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm == null ? null : tm.getSimCountryIso();
		return iso == null || iso.length() == 0 ? SCCConstants.UnknownSimCountryIso : iso;
	}

	public static String getCountryCodeByLocale() {
		return Locale.getDefault().getCountry();
	}

	public static String getCountryCodeByConfig(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getApplicationVersion(Context context) {
		try {
			return replace2String(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives an empty version, so the user agent still builds.
			return "";
		}
	}

	public static String getUserAgent(Context context) {
		return replace2String(context.getPackageName() + "/" + getApplicationVersion(context) + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ")");
	}

	/** The text as one CSV field: never null, without commas. */
	public static String replace2String(String text) {
		// E.g. "1,2" becomes "1 2", and null becomes an empty string.
		return text == null ? "" : text.replace(',', ' ');
	}
}
