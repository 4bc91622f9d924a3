package com.minolor.gemcoincore.network;

import com.minolor.gemcoincore.common.GCLog;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the HttpClient of HttpPoster: plain http, and https through TlsSocketFactory.
 */
public final class HttpClientFactory {

    public static HttpClient getHttpClient() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) makes an empty store ready; a KeyStore must be loaded before use.
            trustStore.load(null, null);
            registry.register(new Scheme("https", new TlsSocketFactory(trustStore), 443));
        } catch (Exception e) {
            GCLog.e("http_err", e.toString());
        }

        HttpParams params = new BasicHttpParams();
        // ThreadSafeClientConnManager lets one client serve several threads at once.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}
