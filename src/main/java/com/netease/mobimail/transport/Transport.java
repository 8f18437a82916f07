/*
 * Contract for a mail server connection used by SmtpConnection. Callers configure host, port and
 * security mode, connect, then exchange data through the streams. In MailTransport, startTls swaps
 * the streams, so they must be fetched again afterwards.
 */
package com.netease.mobimail.transport;

import com.netease.mobimail.error.MailException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public interface Transport {
	void setSecurityMode(int i);

	void setPort(int i);

	void setSoTimeout(int time) throws SocketException;

	void setHost(String host);

	void writeLine(String s) throws IOException;

	OutputStream getOutputStream();

	InputStream getInputStream();

	boolean isConnected();

	void close();

	void connect() throws MailException, IOException;

	void startTls() throws MailException, IOException;
}
