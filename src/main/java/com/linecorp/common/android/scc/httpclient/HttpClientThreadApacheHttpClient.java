package com.linecorp.common.android.scc.httpclient;

import com.linecorp.common.android.scc.SCCConstants;
import com.linecorp.common.android.scc.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCReachability;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * One request through Apache HttpClient; without a client it is answered with
 * ERROR_CLIENT_INTERNAL.
 */
public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {

	private final static String TAG = HttpClientThreadApacheHttpClient.class.getName();

	private final HttpClientWrap httpClient;

	public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> param,
			Map<String, String> prop, String requestBody, HttpClient.Response callback, HttpClientWrap httpClient) {
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.param = param;
		this.prop = prop;
		this.requestBody = requestBody;
		this.callback = callback;
		this.httpClient = httpClient;
	}

	public void run() {
		// Checked first: offline requests answer ERROR_NETWORK_UNREACHABLE without touching the
		// client.
		if (!SCCReachability.isNetworkConnected()) {
			callback.onResponse(null, SCCConstants.ERROR_NETWORK_UNREACHABLE, null);
			return;
		}
		if (httpClient == null) {
			callback.onResponse(null, SCCConstants.ERROR_CLIENT_INTERNAL, null);
			return;
		}
		try {
			StringBuilder url = new StringBuilder(reqUrl);
			if (param != null) {
				for (String key : param.keySet()) {
					// Parameters join as ?k=v, then &k=v; a URL already holding '?' only gets '&'.
					// Values go in without URL encoding, e.g. /scc/r with appId=x gives
					// /scc/r?appId=x.
					url.append(url.indexOf("?") < 0 ? "?" : "&").append(key).append("=").append(param.get(key));
				}
			}
			HttpRequestBase request;
			// Any method but POST, in any case, is sent as GET, and a GET never carries
			// requestBody.
			if ("POST".equalsIgnoreCase(reqMethod)) {
				HttpPost post = new HttpPost(url.toString());
				if (requestBody != null) {
					post.setEntity(new StringEntity(requestBody, "UTF-8"));
				}
				request = post;
			} else {
				request = new HttpGet(url.toString());
			}
			if (prop != null) {
				for (String key : prop.keySet()) {
					request.setHeader(key, prop.get(key));
				}
			}
			HttpResponse response = httpClient.execute(request);
			// The content stream is handed over unread; a response without an entity gives null
			// data with its status.
			callback.onResponse(response.getEntity() == null ? null : response.getEntity().getContent(), response.getStatusLine().getStatusCode(), null);
		} catch (Exception e) {
			Log.e(TAG, "exception:" + e.toString());
			// Any failure in building or executing the request is ERROR_CLIENT_INTERNAL with the
			// exception attached.
			callback.onResponse(null, SCCConstants.ERROR_CLIENT_INTERNAL, e);
		}
	}
}
