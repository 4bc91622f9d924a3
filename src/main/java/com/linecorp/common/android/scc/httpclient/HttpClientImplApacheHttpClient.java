/*
 * Sends requests through the Apache HTTP client on a static pool of background threads. send
 * builds a client through getHttpClient on the caller's thread, then queues an
 * HttpClientThreadApacheHttpClient task with that client and the request details. The task runs
 * later and reports to the callback. The scheme registry and connection parameters are static,
 * built lazily and then reused by every client. Each call still gets a new connection manager and
 * a new client wrapper.
 */
package com.linecorp.common.android.scc.httpclient;

import com.linecorp.common.android.scc.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.common.android.scc.httpclient.apachehttpclientwrap.SSLSocketFactoryForHttpClient;
import com.linecorp.common.android.scc.util.Log;

import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientImplApacheHttpClient implements IHttpClientImpl {

    private final static String TAG = HttpClientImplApacheHttpClient.class.getName();

    /**
     * At most 5 sends run at once; further ones wait in the queue. Idle threads end after 120
     * seconds.
     */
    protected static ExecutorService ex = new ThreadPoolExecutor(5, 5, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    static { ((ThreadPoolExecutor) ex).allowCoreThreadTimeOut(true); }

    /**
     * Built by getHttpClient with http on port 80 and https on port 443, then reused. It is reset
     * to null when building fails.
     */
    private static SchemeRegistry schregForHttpClient = null;

    /**
     * Built on the first call that gets past the registry step. The timeouts of that call stay in
     * force for every later client, because the timeout arguments of later calls are never
     * applied.
     */
    private static HttpParams paramsForHttpClient = null;

    public void send(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop,
                     String requestBody, HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis) throws Exception {

        // getHttpClient runs before the task is queued. If the registry setup fails, it returns
        // null, and that null is passed into the task as its client.
        ex.execute(new HttpClientThreadApacheHttpClient(reqMethod, isHttps, reqUrl, param, prop, requestBody, callback, getHttpClient(connectionTimerMillis,
                                                                                                                            readTimerMillis)));
    }

    private static HttpClientWrap getHttpClient(int connectionTimerMillis, int readTimerMillis) {
        HttpClientWrap httpClient = null;
        if (schregForHttpClient == null) {
            schregForHttpClient = new SchemeRegistry();
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream and null password gives an empty key store of the
                // default type, which is then handed to SSLSocketFactoryForHttpClient.
                trustStore.load(null, null);
                SSLSocketFactory sf = new SSLSocketFactoryForHttpClient(trustStore);
                // Browser-compatible verification lets a wildcard certificate name match host
                // names with any depth of subdomain.
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schregForHttpClient.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schregForHttpClient.register(new Scheme("https", sf, 443));
            } catch (Exception e) {
                Log.e(TAG, "getHttpClient fail. " + e.getLocalizedMessage(), e);
                // This returns null on failure, and the next call builds the registry again.
                schregForHttpClient = null;
                return httpClient;
            }
        }
        if (paramsForHttpClient == null) {
            paramsForHttpClient = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(paramsForHttpClient, readTimerMillis);
            HttpConnectionParams.setConnectionTimeout(paramsForHttpClient, connectionTimerMillis);
            HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
            HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
        }
        // A new ThreadSafeClientConnManager per call means connections are not pooled across
        // sends. Only the registry and params objects are shared.
        httpClient = new HttpClientWrap(new ThreadSafeClientConnManager(paramsForHttpClient, schregForHttpClient), paramsForHttpClient);
        return httpClient;
    }
}
