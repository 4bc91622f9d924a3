/*
 * Sends requests through HttpURLConnection on a static pool of background threads. send gets a TLS
 * socket factory, created on first use and cached per instance, then queues an
 * HttpClientThreadHttpUrlConnection task. The task carries the request details, the timeouts and
 * the factory, runs later, and reports to the callback.
 */
package com.linecorp.common.android.scc.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {

    private final static String TAG = HttpClientImplHttpUrlConnection.class.getName();

    /**
     * At most 5 requests run at once; further ones wait in the queue. Idle threads end after 120
     * seconds.
     */
    protected static ExecutorService ex = new ThreadPoolExecutor(5, 5, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    static { ((ThreadPoolExecutor) ex).allowCoreThreadTimeOut(true); }

    /**
     * Cached per instance, so separate instances each build their own SSLContext while sharing the
     * static pool.
     */
    private SSLSocketFactory sslScoketFactory;

    public void send(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop,
                     String requestBody, HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis) throws Exception {

        // getSSLSocketFactory runs before queuing even for plain http requests. A TLS setup
        // failure therefore throws from send, and no task is queued.
        ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod, isHttps, reqUrl, param, prop, requestBody, callback, connectionTimerMillis,
                                                         readTimerMillis, getSSLSocketFactory()));
    }

    private SSLSocketFactory getSSLSocketFactory() throws Exception {
        if (sslScoketFactory == null) {
            // ssl session
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // default trust managers verify the server certificate chain
            sslcontext.init(null, null, null);
            sslScoketFactory = sslcontext.getSocketFactory();
        }
        return sslScoketFactory;
    }

}
