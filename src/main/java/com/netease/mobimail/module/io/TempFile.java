package com.netease.mobimail.module.io;

import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.error.MailException;

import java.io.File;
import java.io.IOException;

/**
 * A temporary file in the app's cache directory, for data too large to keep in memory.
 */
public class TempFile {
	private final File file;

	public TempFile(String prefix, String suffix) throws MailException {
		try {
			file = File.createTempFile(prefix, suffix, FileManager.getCacheDirectory());
			file.deleteOnExit();
		} catch (IOException e) {
			throw new MailException(4, e.getMessage(), e);
		}
	}

	File getFile() {
		return file;
	}

	public long length() {
		return file.length();
	}

	public boolean delete() {
		return file.delete();
	}
}
