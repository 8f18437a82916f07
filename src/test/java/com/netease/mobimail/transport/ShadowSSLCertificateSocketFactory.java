package com.netease.mobimail.transport;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the device's SSLCertificateSocketFactory under Robolectric (registered in robolectric.properties), whose own
 * one casts the sockets to a platform class the host lacks: it hands out the JVM's verifying TLS sockets.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {
	@Implementation
	protected Socket createSocket() throws IOException {
		return SSLSocketFactory.getDefault().createSocket();
	}

	@Implementation
	protected Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, autoClose);
	}
}
