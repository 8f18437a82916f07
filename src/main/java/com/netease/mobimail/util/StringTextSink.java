/*
 * An in-memory ContentSource that appends every saved string to one buffer and serves the whole
 * buffer back as bytes. setMimeType writes the MIME type plus CRLF into the same buffer, so the
 * order of calls decides where it lands in the content. openInputStream and getSize both use the
 * platform default charset and encode the full buffer again on each call.
 */
package com.netease.mobimail.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringTextSink extends ContentSource {
	private StringBuilder buffer = new StringBuilder();
	
	@Override
	public InputStream openInputStream() {
		return new ByteArrayInputStream(buffer.toString().getBytes());
	}
	
	@Override
	public void saveTo(String content) {
		buffer.append(content);
	}
	
	@Override
	public void setMimeType(String mimeType) {
		saveTo(mimeType);
		buffer.append("\r\n");
	}

	@Override
	public long getSize() {
		return buffer.toString().getBytes().length;
	}
}
