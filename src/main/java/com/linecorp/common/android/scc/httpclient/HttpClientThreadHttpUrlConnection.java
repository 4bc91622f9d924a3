/*
 * Performs one request on a pool thread with HttpURLConnection and calls the callback once with a
 * stream, a status code and an exception. When the device is offline, the callback gets
 * ERROR_NETWORK_UNREACHABLE and no connection is opened. Otherwise the task builds the full URL
 * from reqUrl and the query map and forces the scheme to match isHttps. It then sets the method,
 * timeouts and headers, writes the body if there is one, and reads the status and a stream,
 * unwrapped from gzip when the server declares it. Any other failure gives ERROR_CLIENT_INTERNAL
 * with the exception. The connection is disconnected right after the callback returns, so the
 * callback should read the stream before returning.
 */
package com.linecorp.common.android.scc.httpclient;

import com.linecorp.common.android.scc.SCCConstants;
import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCReachability;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {

	private final static String TAG = HttpClientThreadHttpUrlConnection.class.getName();

	private SSLSocketFactory sslScoketFactory;

	public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> param,
			Map<String, String> prop, String requestBody, HttpClient.Response callback, int connectionTimerMillis,
			int readTimerMillis, SSLSocketFactory sslScoketFactory) {
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.param = param;
		this.prop = prop;
		this.requestBody = requestBody;
		this.callback = callback;
		this.connectionTimerMillis = connectionTimerMillis;
		this.readTimerMillis = readTimerMillis;
		this.sslScoketFactory = sslScoketFactory;
	}

	public void run() {
		if (!SCCReachability.isNetworkConnected()) {
			Log.e(TAG, "Netework is off-line");
			callback.onResponse(null, SCCConstants.ERROR_NETWORK_UNREACHABLE, null);
		} else {
			// Stays Integer.MIN_VALUE when reading the status throws an IOException that is not an
			// authentication challenge.
			int resCode = Integer.MIN_VALUE;
			InputStream data = null;
			Exception exception = null;
			HttpURLConnection httpConnection = null;
			try {
				StringBuffer sbUrl = new StringBuffer();
				// Keys and values are appended as given, without URL encoding, in the map's
				// iteration order. For example, param {a=1, b=2} with reqUrl "h/x" gives
				// "h/x?a=1&b=2". An empty map appends nothing, so reqUrl is left out.
				if (param != null) {
					for (String keyParam : param.keySet()) {
						if (sbUrl.length() != 0) {
							sbUrl.append("&");
						} else {
							sbUrl.append(reqUrl + "?");
						}
						sbUrl.append(keyParam + "=");
						sbUrl.append(param.get(keyParam));
					}
				} else {
					sbUrl.append(reqUrl);
				}

				if (isHttps) {
					// The scheme test looks at reqUrl, and the prefix goes in front of the whole
					// built string, query included; an http:// address loses its own scheme first.
					if (reqUrl.startsWith("https") == false) {
						if (reqUrl.startsWith("http://")) {
							sbUrl.delete(0, "http://".length());
						}
						sbUrl.insert(0, "://");
						sbUrl.insert(0, "https");
					}
				} else {
					// Any reqUrl starting with "http", https included, is left as is, so an https
					// address still uses TLS with the default factory when isHttps is false.
					if (reqUrl.startsWith("http") == false) {
						sbUrl.insert(0, "://");
						sbUrl.insert(0, "http");
					}
				}
				URL url = new URL(sbUrl.toString());
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod(reqMethod);
				httpConnection.setConnectTimeout(connectionTimerMillis);
				httpConnection.setReadTimeout(readTimerMillis);

				// just turn on setDoOutput when it has requestBody
				if (requestBody != null) {
					httpConnection.setDoOutput(true);
				}

				if (prop != null) {
					for (String keyProp : prop.keySet()) {
						httpConnection.setRequestProperty(keyProp, prop.get(keyProp));
					}
				}

				// In this branch the built URL starts with https, so openConnection returned an
				// HttpsURLConnection. The factory from the caller replaces the default one.
				if (isHttps) {
					((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslScoketFactory);
				}

				// (default) just turned on. and method need httpURLConnection.connect second.
				httpConnection.setDoInput(true);

				// for test log
				Log.d(TAG, "URL " + httpConnection.getURL().toString());
				Log.d(TAG, "UseCaches " + httpConnection.getUseCaches());
				Log.d(TAG, "RequestMethod " + httpConnection.getRequestMethod());
				Log.d(TAG, "RequestBody " + requestBody);
				Log.d(TAG, "ConnectTimeout " + httpConnection.getConnectTimeout());
				Log.d(TAG, "DoOutput " + httpConnection.getDoOutput());
				Log.d(TAG, "RequestProperties.size() " + httpConnection.getRequestProperties().size());
				Log.d(TAG, "RequestProperties : " + httpConnection.getRequestProperties());

				// connect first for Request body.
				httpConnection.connect();

				if (requestBody != null) {
					OutputStream out = new BufferedOutputStream(httpConnection.getOutputStream());
					// getBytes with no argument encodes the body with the platform default
					// charset.
					out.write(requestBody.getBytes());
					out.flush();
				}
				try {
					// getResponseCode sends the request if that has not happened yet and reads the
					// status. getInputStream throws an IOException for status 400 and above, so
					// resCode is already set when the handler below switches to the error stream.
					resCode = httpConnection.getResponseCode();
					data = httpConnection.getInputStream();
					// check gzip or not. If gzip encoding, set GZIPInputStream.
					if (httpConnection.getContentEncoding() != null) {
						// Only a gzip Content-Encoding is unwrapped; other encodings reach the
						// callback as the raw stream.
						if (httpConnection.getContentEncoding().equalsIgnoreCase("gzip")) {
							data = new GZIPInputStream(data);
						}
					}
				} catch (IOException e) {
					// An auth-challenge IOException is mapped to 401. getMessage() may be null.
					if (e.getMessage() != null && e.getMessage().contains("authentication challenge")) {
						resCode = 401;
					}
					Log.e(TAG, " catch. IOException e:" + e.toString());
					if (data != null) {
						data.close();
					}
					// getErrorStream returns null when there is no error body, so the callback can
					// receive a null stream together with a status code.
					data = httpConnection.getErrorStream();
				}
			} catch (Exception e) {
				// Any exception outside the inner IOException handler lands here and overwrites
				// resCode, including a bad URL, a failed connect or a failed body write.
				resCode = SCCConstants.ERROR_CLIENT_INTERNAL;
				exception = e;
				Log.e(TAG, "exception:" + e.toString());
			} finally {
				// Runs on every path once the network check has passed. disconnect follows the
				// callback, after which the stream it received may no longer be readable.
				callback.onResponse(data, resCode, exception);
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}
		}
	}
}
