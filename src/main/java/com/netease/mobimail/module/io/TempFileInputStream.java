/*
 * Opens a FileInputStream on the TempFile's file and passes every read through to it, turning a
 * file that can't be opened into a MailException.
 */
package com.netease.mobimail.module.io;

import com.netease.mobimail.error.MailException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;

/**
 * Reads a TempFile from its start; each stream has its own position.
 */
public class TempFileInputStream extends FilterInputStream {
	public TempFileInputStream(TempFile tempFile) throws MailException {
		super(open(tempFile));
	}

	/**
	 * Static so it can run inside the super call, before the stream object exists.
	 */
	private static FileInputStream open(TempFile tempFile) throws MailException {
		try {
			return new FileInputStream(tempFile.getFile());
		} catch (FileNotFoundException e) {
			throw new MailException(4, e.getMessage(), e);
		}
	}
}
