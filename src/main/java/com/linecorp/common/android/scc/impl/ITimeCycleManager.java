package com.linecorp.common.android.scc.impl;

/**
 * Told by SCCTimeCycleManager each time the session's heartbeat is due.
 */
public interface ITimeCycleManager {

	/**
	 * Called on the main thread, once an hour while the session runs.
	 */
	public void expireHeartBeat();
}
