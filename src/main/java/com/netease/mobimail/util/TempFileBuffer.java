/*
 * Buffers content in a temp file, using one output stream and one input stream over the same file,
 * both opened in the constructor. saveTo appends bytes and flushes so the reader can see them.
 * setMimeType writes the type as one CRLF-ended line.
 */
package com.netease.mobimail.util;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.io.TempFile;
import com.netease.mobimail.module.io.TempFileInputStream;
import com.netease.mobimail.module.io.TempFileOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TempFileBuffer extends ContentSource {
	private TempFile tempFile;
	private OutputStream output;
	private InputStream input;
	
	public TempFileBuffer() throws MailException {
		tempFile = new TempFile("buffer", ".tmp");
		output = new TempFileOutputStream(tempFile);
		input  = new TempFileInputStream(tempFile);
	}
	
	@Override
	public InputStream openInputStream() {
		return input;
	}
	
	@Override
	public void saveTo(String content) throws IOException {
		// getBytes() uses the platform default charset, so non-ASCII text takes that encoding.
		output.write(content.getBytes());
		output.flush();
	}
	
	@Override
	public void setMimeType(String contentType) throws IOException {
		saveTo(contentType + "\r\n");
	}
	
	@Override
	public long getSize() {
		return tempFile != null ? tempFile.length() : 0;
	}
}
