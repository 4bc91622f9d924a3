package com.linecorp.common.android.scc.httpclient.apachehttpclientwrap;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The Apache HttpClient of the SCC requests.
 */
public class HttpClientWrap extends DefaultHttpClient {

	/**
	 * Connection manager and parameters pass straight to DefaultHttpClient; nothing is added here.
	 */
	public HttpClientWrap(ClientConnectionManager connectionManager, HttpParams params) {
		super(connectionManager, params);
	}
}
