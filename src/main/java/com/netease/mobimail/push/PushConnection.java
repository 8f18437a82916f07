/*
 * Keeps a socket to the push server and exchanges frames of a 4-byte big-endian length followed by
 * a UTF-8 body. Any I/O error closes the connection through toProtocolError. Because close nulls
 * the socket, every later call fails with MailException(4) instead of reconnecting.
 */
package com.netease.mobimail.push;

import android.util.Log;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.transport.MailTransport;
import com.netease.mobimail.transport.Transport;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class PushConnection {

	private Transport socket;
	private PushResponseReader reader;
	
	public PushConnection() {
		socket = new MailTransport();
		socket.setHost("push.mail.example");
		socket.setPort(80);
	}
	
	public synchronized void ensureConnected() throws MailException {
		if (this.socket == null) {
			throw new MailException(4);
		}
		
		if (!this.socket.isConnected()) {
			try {
				this.socket.connect();
				// The 180000 ms read timeout is longer than the 120-second noopinterval that
				// PushInstance asks for.
				this.socket.setSoTimeout(180000);
				// The reader is created only on connect, so receive works only after send or
				// ensureConnected has run.
				this.reader = new PushResponseReader(socket.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
				throw toProtocolError(e);
			}
		}
	}
	
	public synchronized void close() {
		if (this.socket != null) {
			this.socket.close();
			this.socket = null;
		}
	}
	
	public synchronized void send(String request) throws MailException {
		ensureConnected();
		
		byte[] buffer = null;
		try {
			buffer = request.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			buffer = request.getBytes();	
		}
		
		// 4-byte big-endian length prefix
		int length = buffer.length;
		byte[] size = new byte[4];
		size[0] = (byte)((length & 0xFF000000) >> 24);
		size[1] = (byte)((length & 0x00FF0000) >> 16);
		size[2] = (byte)((length & 0x0000FF00) >> 8);
		size[3] = (byte)(length & 0x000000FF);
		
		OutputStream out = this.socket.getOutputStream();
		try {
			out.write(size);
			out.write(buffer);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw toProtocolError(e);
		}
	}
	
	private MailException toProtocolError(IOException e) {
		Log.w("PushConnection", "Net work IO error, " + e.getMessage());
		close();	
		return new MailException(4,e.getMessage(),e);
	}
	
	/**
	 * Synchronous only through send; the read itself is not synchronized.
	 */
	public PushResponse sendAndReceive(String request) throws MailException {
		send(request);
		
		try {
			return this.reader.readResponse();
		} catch (IOException e) {
			throw toProtocolError(e);
		}
	}
	
	public PushResponse receive() throws MailException {
		try {
			return this.reader.readResponse();
		} catch (IOException e) {
			e.printStackTrace();
			throw toProtocolError(e);
		}
	}
}
