package com.linecorp.common.android.scc.util;

/**
 * android.util.Log from the level that setLoggingLevel sets; nothing is shown before that.
 */
public class Log {

	/**
	 * ASSERT is above ERROR, so every call stays silent until setLoggingLevel lowers it.
	 */
	private static int level = android.util.Log.ASSERT;

	public static void setLoggingLevel(int loggingLevel) {
		level = loggingLevel;
	}

	public static void d(String tag, String msg) {
		// Same ordering as android.util.Log: a lower level shows more.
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
