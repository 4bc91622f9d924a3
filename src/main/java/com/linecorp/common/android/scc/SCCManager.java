package com.linecorp.common.android.scc;

/**
 * An SCC session: play statistics of a LINE game user, sent to the SCC server.
 */
public interface SCCManager {

	public void start();

	public void resume(android.content.Context context);

	/**
	 * Pairs with resume; both are handed the caller's current context.
	 */
	public void suspend(android.content.Context context);

	@Deprecated
	public void stop();
}
