package com.minolor.gemstore.sdk.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The game's GemStore session, kept in its SharedPreferences: the user agreement, the access
 * token with the time it was saved, and the user's unique key.
 */
public final class SessionPrefs {

	/**
	 * The preferences file name. Changing it loses the sessions already stored.
	 */
	private static final String NAME = "GemStoreSession";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveAgreement(Context context, boolean agreed) {
		// commit writes synchronously, so the value is stored when the method returns.
		prefs(context).edit().putBoolean("agreement", agreed).commit();
	}

	public static boolean isAgreed(Context context) {
		return prefs(context).getBoolean("agreement", false);
	}

	public static void saveAccessToken(Context context, String accessToken) {
		// Token and save time go in one commit, so they are always stored together.
		prefs(context).edit().putString("accessToken", accessToken)
				.putLong("accessTokenSaveTime", System.currentTimeMillis()).commit();
	}

	public static String getAccessToken(Context context) {
		return prefs(context).getString("accessToken", "");
	}

	/** Null when no access token has been saved. */
	public static Date getAccessTokenSaveTime(Context context) {
		long time = prefs(context).getLong("accessTokenSaveTime", 0);
		// 0 is the default, meaning no token was ever saved.
		return time == 0 ? null : new Date(time);
	}

	public static void saveUniqueKey(Context context, String uniqueKey) {
		prefs(context).edit().putString("uniqueKey", uniqueKey).commit();
	}

	public static String getUniqueKey(Context context) {
		return prefs(context).getString("uniqueKey", "");
	}

	public static void clearAll(Context context) {
		// Removes agreement, token, save time and unique key together, so every getter then
		// returns its default.
		prefs(context).edit().clear().commit();
	}
}
