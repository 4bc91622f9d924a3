package com.minolor.gemcoincore.common;

import android.util.Log;

/**
 * Log output of the GemCoin SDK.
 */
public final class GCLog {

    /**
     * Always writes, with no level check as in the SCC Log.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
