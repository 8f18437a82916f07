/*
 * Implements X509TrustManager with check methods that return without examining the certificates
 * and with a null accepted-issuer list. It holds the factory passed to its constructor.
 */
package com.netease.mobimail.http.client;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class NoopTrustManager implements X509TrustManager {
    final PinnedSSLSocketFactory factory;

    NoopTrustManager(PinnedSSLSocketFactory factory) {
        this.factory = factory;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {

        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        // DUMMY
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
        // DUMMY
    }

}
