/*
 * Owns one socket and its buffered streams for a mail server connection. Host, port and security
 * mode are set first. connect then opens either a plain or a TLS socket with a 15 second connect
 * timeout. startTls can later wrap an open plain socket in TLS, replacing both streams, so callers
 * must fetch the streams again after connect or startTls. close releases everything and resets
 * state so that isConnected reports false.
 */
package com.netease.mobimail.transport;

import android.util.Log;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.NetworkTypeHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MailTransport implements Transport {

    private Socket socket;

    /**
     * Mode 1 means TLS from the moment of connecting; any other value means a plain socket.
     */
    private int securityMode;

    private String host;

    private int port;

    private InputStream input;

    private OutputStream output;

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Copies configuration only; the copy has no socket or streams and must connect on its own.
     */
    public Transport copy() {
        MailTransport transport = new MailTransport();
        transport.host = host;
        transport.port = port;
        transport.securityMode = securityMode;
        return transport;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSecurityMode(int securityMode) {
        this.securityMode = securityMode;
    }

    public boolean isSsl() {
        return securityMode == 1;
    }

    public void setSoTimeout(int t) throws SocketException {
        socket.setSoTimeout(t);
    }

    public void connect() throws MailException, IOException {
        try {
            if (isSsl()) {
                // The factory returns an unconnected socket; the handshake runs after connect
                // below.
                socket = SslSocketFactories.getSocketFactory(false, 15000).createSocket();
            } else {
                socket = new Socket();
            }
            // 检测网络连通性
            if (!NetworkTypeHelper.getInstance().isConnected()) {
                Log.w("MailTransport", "net work is not available");
                // No network gives error 4, the same code SmtpConnection uses for general I/O
                // failures.
                throw new MailException(4);
            }
            InetSocketAddress addr = new InetSocketAddress(host, port);
            // 检查地址是否能解析
            if (addr.isUnresolved()) {
                // An unresolved host also gives error 4, before any connect attempt is made.
                throw new MailException(4);
            }
            socket.connect(addr, 15 * 1000);
            if (isSsl()) {
                SSLSocket sslSocket = (SSLSocket) socket;
                // The handshake is run explicitly so that a session exists for the host name check
                // that follows.
                sslSocket.startHandshake();
                // A name mismatch closes the socket and throws SSLException, which the catch below
                // turns into error 24.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
                    socket.close();
                    throw new SSLException("Host name does not match certificate: " + host);
                }
            }
            // Input is buffered at 1024 bytes and output at 512.
            input = new BufferedInputStream(socket.getInputStream(), 1024);
            output = new BufferedOutputStream(socket.getOutputStream(), 512);
        } catch(SSLException e) {
            e.printStackTrace();
            throw new MailException(24, e.getMessage(), e);
        }

    }

    public boolean isConnected() {
        // All three fields must be present and the socket open; close nulls them, so after close
        // this returns false.
        return input != null && output != null && socket != null && socket.isConnected()
                && !socket.isClosed();
    }

    public void close() {
        // Each close is attempted separately, so one failure does not leave the others open.
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        input = null;
        output = null;
        socket = null;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void writeLine(String s) throws IOException {
        // getBytes uses the platform default charset. The line is flushed at once so the server
        // receives the command immediately.
        output.write(s.getBytes());
        output.write('\r');
        output.write('\n');
        output.flush();
    }

    public void startTls() throws MailException, IOException {
        try {
            SSLSocketFactory factory = SslSocketFactories.getSocketFactory(false, 15000);
            // Layers TLS over the connected socket; the final true makes closing the TLS socket
            // also close the plain one.
            socket = factory.createSocket(socket, host, port, true);
            // Reads on the upgraded socket time out after 60 seconds.
            socket.setSoTimeout(60000);
            // New streams replace the plain ones, which is why readers built on the old input must
            // be recreated.
            input = new BufferedInputStream(socket.getInputStream(), 1024);
            output = new BufferedOutputStream(socket.getOutputStream(), 1024);
        } catch (SSLException e) {
            e.printStackTrace();
            throw new MailException(24, e.getMessage(), e);
        }
    }
}
