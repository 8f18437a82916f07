package com.netease.mobimail.module.io;

import com.netease.mobimail.error.MailException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream over the next length bytes of an InputBuffer (a literal), reporting progress to the decoder.
 * A MailException from the decoder comes out as the cause of an IOException. Closing skips the unread
 * rest of the literal and leaves the buffer open.
 */
public class LiteralStream extends InputStream {
	private final InputBuffer reader;
	private final int length;
	private final ChunkDecoder decoder;
	private int done;

	public LiteralStream(InputBuffer reader, int length, ChunkDecoder decoder) {
		this.reader = reader;
		this.length = length;
		this.decoder = decoder;
	}

	public int getLength() {
		return length;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (done >= length) {
			return -1;
		}
		int n = reader.read(b, off, Math.min(len, length - done));
		if (n == -1) {
			throw new IOException("end of stream inside a literal");
		}
		done += n;
		if (decoder != null) {
			try {
				decoder.onProgress(done, length);
			} catch (MailException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		return n;
	}

	@Override
	public int available() {
		return length - done;
	}

	@Override
	public void close() throws IOException {
		byte[] skip = new byte[4096];
		while (read(skip, 0, skip.length) != -1) {
		}
	}
}
