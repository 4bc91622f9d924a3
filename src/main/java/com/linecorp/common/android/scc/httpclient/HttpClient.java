package com.linecorp.common.android.scc.httpclient;

import android.os.Build;

import com.linecorp.common.android.scc.SCCConstants;

import java.io.InputStream;
import java.util.Map;

/**
 * Sends a request on a worker thread through the client that suits the platform: Apache HttpClient
 * before Gingerbread, HttpURLConnection from then on.
 */
public class HttpClient {

	public interface Response {
		void onResponse(InputStream data, int resCode, Exception e);
	}

	/**
	 * Chosen once per HttpClient from the running SDK level; Gingerbread itself already gets
	 * HttpURLConnection.
	 */
	private final IHttpClientImpl impl = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? new HttpClientImplApacheHttpClient()
			: new HttpClientImplHttpUrlConnection();

	/** A request that can't be started is answered with ERROR_CLIENT_INTERNAL. */
	public void send(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop,
			String requestBody, Response callback, int connectionTimerMillis, int readTimerMillis) {
		try {
			impl.send(reqMethod, isHttps, reqUrl, param, prop, requestBody, callback, connectionTimerMillis, readTimerMillis);
		} catch (Exception e) {
			// Errors thrown while starting the request reach the caller through the callback
			// instead of as an exception.
			callback.onResponse(null, SCCConstants.ERROR_CLIENT_INTERNAL, e);
		}
	}
}
