/*
 * Supplies TLS sockets for the https scheme from its own SSLContext rather than from the
 * superclass. In debug mode the context is initialized with null trust managers, so the platform's
 * default trust managers apply; otherwise PinnedTrustManager decides server trust. The truststore
 * argument only reaches the superclass constructor.
 */
package com.netease.mobimail.http.client;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 自定义 SSLSocket 工厂
 */
public class PinnedSSLSocketFactory extends SSLSocketFactory {
    /**
     * Field initializers run before the constructor body, so this context exists when init is
     * called. The NoSuchAlgorithmException it may throw is declared by the constructor.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    X509TrustManager trustManager = new NoopTrustManager(this);

    public PinnedSSLSocketFactory(KeyStore truststore, boolean isDebugMode) throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        if (isDebugMode) {
            sslContext.init(null, null, null);
        } else {
            X509TrustManager manager = new PinnedTrustManager();
            sslContext.init(null, new TrustManager[]{manager}, null);
        }
    }

    /**
     * Both overrides take sockets from sslContext, both for layered sockets over an existing
     * connection and for new unconnected ones, so the trust choice made in the constructor applies
     * to every https socket.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

}
