package com.netease.mobimail.module.io;

import com.netease.mobimail.error.MailException;

/**
 * Receives the progress of a literal being read (bytes done of the total). Throwing aborts the read.
 */
public interface ChunkDecoder {
	void onProgress(int done, int total) throws MailException;
}
