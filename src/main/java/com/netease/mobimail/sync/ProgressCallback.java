/*
 * Reports progress as done and total byte counts, and may throw MailException.
 */
package com.netease.mobimail.sync;

import com.netease.mobimail.error.MailException;

public interface ProgressCallback {
	public abstract void onProgress(long doneBytes, long totalBytes) throws MailException;
}
