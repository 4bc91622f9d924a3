package com.linecorp.common.android.scc.impl;

import android.content.Context;

import com.linecorp.common.android.scc.SCCConstants;

/**
 * The launch URI that the SCC session reports once.
 */
public class SCCLaunchUriManager {

	public static void reset(Context context) {
		// commit writes synchronously, so the next read already finds no launch URI.
		context.getSharedPreferences(SCCConstants.PREF_NAME, Context.MODE_PRIVATE).edit().remove(SCCConstants.PREF_KEY_LAUNCH_URI).commit();
	}
}
