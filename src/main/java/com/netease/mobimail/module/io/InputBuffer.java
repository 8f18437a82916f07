package com.netease.mobimail.module.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered byte reader over a stream with one byte of look-ahead; -1 at the end of the stream.
 */
public class InputBuffer {
	private final InputStream in;
	private final byte[] buffer = new byte[8192];
	private int position;
	private int count;

	public InputBuffer(InputStream in) {
		this.in = in;
	}

	private boolean fill() throws IOException {
		if (position < count) {
			return true;
		}
		position = 0;
		count = in.read(buffer, 0, buffer.length);
		if (count <= 0) {
			count = 0;
			return false;
		}
		return true;
	}

	// The next byte, left unread.
	public int peek() throws IOException {
		return fill() ? buffer[position] & 0xFF : -1;
	}

	public int read() throws IOException {
		return fill() ? buffer[position++] & 0xFF : -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		int n = Math.min(len, count - position);
		System.arraycopy(buffer, position, b, off, n);
		position += n;
		return n;
	}

	// Fills the whole array unless the stream ends first; returns the bytes read, -1 at the end.
	public int read(byte[] b) throws IOException {
		int done = 0;
		while (done < b.length) {
			int n = read(b, done, b.length - done);
			if (n == -1) {
				return done == 0 ? -1 : done;
			}
			done += n;
		}
		return done;
	}

	public void close() throws IOException {
		in.close();
	}
}
