/*
 * Keeps SDK settings as strings in one private SharedPreferences file, plus a login key held only
 * in a static field. getPreference and setPreference open the same named file on each call. A
 * missing key reads as an empty string. setPreference writes synchronously with commit, so the
 * value is on disk when it returns. The public key constants name the stored entries.
 */
package com.minolor.gemcoincore.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class GcSettings {
    private static String settingsName = "GC_SDK_COM.MINOLOR_GEMCOIN_SETTING";
    public static String publicIpKey = "GC_PUBLIC_IP";
    public static String loginCnKey = "GC_LOGIN_CN";
    public static String loginNameKey = "GC_LOGIN_NAME";
    public static String loginEmailKey = "GC_LOGOIN_EMAIL";

    private static String tempValue;

    /**
     * The login key of the last login. This is held in memory only, unlike the preferences, so it
     * starts empty after every restart.
     */
    private static String loginKey = "";

    public static String getLoginKey() {
        return loginKey;
    }

    public static String getPreference(Context mContext, String key) {
        SharedPreferences pref = mContext.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public static void setPreference(Context mContext, String key, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static void setLoginKey(String key){
        loginKey = key;
    }

    private static boolean isGemstoreApp(Context mContext){
        // True only when the host app's package name matches, ignoring case.
        boolean result = mContext.getPackageName().equalsIgnoreCase("com.minolor.gemstore");
        return result;
    }
}
