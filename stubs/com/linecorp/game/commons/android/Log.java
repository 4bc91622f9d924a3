package com.linecorp.game.commons.android;

/**
 * Stand-in for the LINE game commons logger, which no registry serves: android.util.Log, shown
 * from the level that setDebugLevel sets (HIGH: debug, MIDDLE: info, LOW: errors, otherwise
 * nothing).
 */
public class Log {

	private static int level = android.util.Log.ASSERT;

	public static void setDebugLevel(String tag, String debugLevel) {
		if ("HIGH".equalsIgnoreCase(debugLevel)) {
			level = android.util.Log.DEBUG;
		} else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
			level = android.util.Log.INFO;
		} else if ("LOW".equalsIgnoreCase(debugLevel)) {
			level = android.util.Log.ERROR;
		} else {
			level = android.util.Log.ASSERT;
		}
	}

	public static void d(String tag, String msg) {
		if (level <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (level <= android.util.Log.INFO) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (level <= android.util.Log.ERROR) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (level <= android.util.Log.ERROR) {
			android.util.Log.e(tag, msg, tr);
		}
	}
}
