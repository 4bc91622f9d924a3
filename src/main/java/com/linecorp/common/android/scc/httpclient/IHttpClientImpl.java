package com.linecorp.common.android.scc.httpclient;

import java.util.Map;

/**
 * A way to send an HTTP request and answer its callback from a worker thread.
 */
public interface IHttpClientImpl {

	/**
	 * May throw; HttpClient.send turns any exception into an ERROR_CLIENT_INTERNAL callback.
	 */
	public void send(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop,
			String requestBody, HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis) throws Exception;
}
