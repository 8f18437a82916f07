/*
 * Lazily builds a single TLS SSLContext whose only trust manager is a TrustAllManager, and exposes
 * its socket factory. getInstance is synchronized, so initialization happens once. A failure in
 * the constructor leaves instance null and throws, so the next call tries again.
 */
package com.netease.mobimail.transport;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TlsContext {
    private static TlsContext instance;
    private SSLContext context;

    private TlsContext() throws KeyManagementException, NoSuchAlgorithmException {
    	TrustAllManager tm = new TrustAllManager(this);
        context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random source makes
        // SSLContext use its default.
        context.init(null, new TrustManager[] { tm }, null);
    }

    public static synchronized TlsContext getInstance() throws KeyManagementException,
            NoSuchAlgorithmException {
        if (instance == null) {
            instance = new TlsContext();
        }
        return instance;
    }

    public SSLSocketFactory getSocketFactory() {
        return context.getSocketFactory();
    }
}
