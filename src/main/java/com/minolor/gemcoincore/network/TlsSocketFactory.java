package com.minolor.gemcoincore.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache SSLSocketFactory subclass whose sockets come from its own TLS SSLContext rather than the
 * one built by the superclass.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Created during field initialisation, so a missing TLS provider surfaces as
     * NoSuchAlgorithmException from the constructor.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        // null trust managers: use the platform's default certificate validation
        sslContext.init(null, null, null);
    }

    @Override
    public final Socket createSocket()
            throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Layers TLS over an already-connected socket; autoClose decides whether closing the TLS
     * socket also closes the underlying one.
     */
    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

}
