package com.linecorp.common.android.scc.httpclient.apachehttpclientwrap;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS sockets of the SCC requests, trusting the given key store.
 */
public class SSLSocketFactoryForHttpClient extends SSLSocketFactory {

	/**
	 * Throws whatever the Apache SSLSocketFactory throws for this key store.
	 */
	public SSLSocketFactoryForHttpClient(KeyStore truststore) throws Exception {
		super(truststore);
	}
}
