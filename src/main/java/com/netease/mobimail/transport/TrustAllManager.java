/*
 * An X509TrustManager whose two check methods return without throwing, so any certificate chain
 * passes; getAcceptedIssuers returns null. It keeps a reference to the TlsContext that created it.
 */
package com.netease.mobimail.transport;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	TrustAllManager(TlsContext tlsContext) {
		owner = tlsContext;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	final TlsContext owner;
}
