package com.linecorp.common.android.scc;

import android.content.Context;

import com.linecorp.common.android.scc.impl.SCCImpl;

/**
 * Makes the SCC session of a user.
 */
public class SCCFactory {

	/**
	 * @param serverAddress SCC server address, such as http://scc.line.me
	 * @param logLevel HIGH, MIDDLE, LOW or NONE
	 */
	public static SCCManager createInstance(Context context, String serverAddress, String appId, String mid, int loginType,
			String logLevel) throws ClassNotFoundException {
		// The session is made by SCCImpl; its ClassNotFoundException passes to the caller
		// unchanged.
		return SCCImpl.createInstance(context, serverAddress, appId, mid, loginType, logLevel);
	}
}
