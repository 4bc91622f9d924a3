package com.linecorp.common.android.scc.httpclient;

import java.util.Map;

/**
 * One request, run on a worker thread.
 */
public abstract class AbstractHttpClientThread implements Runnable {

	/**
	 * Subclasses fill these in their constructor before run reads them.
	 */
	protected String reqMethod;
	protected boolean isHttps;
	protected String reqUrl;
	protected Map<String, String> param;
	protected Map<String, String> prop;
	protected String requestBody;
	protected HttpClient.Response callback;
	protected int connectionTimerMillis;
	protected int readTimerMillis;
}
