/*
 * Hands out two lazily created, cached SSL socket factories. One uses the platform's default
 * certificate checks, and the other is built without certificate checks. The method is
 * synchronized, so each factory is normally created once. The timeout argument only matters when a
 * factory is first created.
 */
package com.netease.mobimail.transport;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import javax.net.ssl.SSLSocketFactory;

public final class SslSocketFactories {
	private static SSLSocketFactory defaultFactory;
	private static SSLSocketFactory insecureFactory;
	
	/**
	 * @param insecure 如果为true则返回一个无条件信任所有服务器证书的SocketFactory。（参见TrustAllManager类）
     * 默认的SocketFactory会检验服务器证书的合法性。
	 * @param timeout 握手的超时值，单位为毫秒。
	 */
	public static synchronized SSLSocketFactory getSocketFactory(boolean insecure, int timeout) {
		SSLSocketFactory factory = null;
		if(insecure) {
			if(insecureFactory == null) {
				// Below SDK level 8 the factory comes from TlsContext. If that throws, the field
				// stays null, null is returned, and the next call tries again.
				if(Build.VERSION.SDK_INT < 8) {
					try {
						insecureFactory = TlsContext.getInstance().getSocketFactory();
					} catch(Exception e) {
					}
				} else {
					insecureFactory = SSLCertificateSocketFactory.getInsecure(timeout, null);
				}
			}
			factory = insecureFactory;
		} else {
			if(defaultFactory == null) {
				// Later calls reuse this factory even when they pass a different timeout.
				defaultFactory = SSLCertificateSocketFactory.getDefault(timeout, null);
			}
			factory = defaultFactory;
		}
		return factory;
	}
}
