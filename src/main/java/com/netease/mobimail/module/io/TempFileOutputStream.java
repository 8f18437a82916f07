/*
 * Opens a FileOutputStream on the TempFile's file, which cuts away anything written before, and
 * turns a file that can't be opened into a MailException.
 */
package com.netease.mobimail.module.io;

import com.netease.mobimail.error.MailException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes a TempFile from its start.
 */
public class TempFileOutputStream extends FilterOutputStream {
	public TempFileOutputStream(TempFile tempFile) throws MailException {
		super(open(tempFile));
	}

	private static FileOutputStream open(TempFile tempFile) throws MailException {
		try {
			return new FileOutputStream(tempFile.getFile());
		} catch (FileNotFoundException e) {
			throw new MailException(4, e.getMessage(), e);
		}
	}

	/**
	 * FilterOutputStream's own array write sends one byte at a time to write(int); passing the
	 * whole range on writes it in one call.
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
}
