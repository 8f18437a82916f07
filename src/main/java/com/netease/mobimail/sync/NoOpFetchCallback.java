/*
 * Implements every FetchCallback and ProgressCallback method with an empty body, for callers that
 * need a non-null callback but ignore all events.
 */
package com.netease.mobimail.sync;

import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.policy.MailRotation;

import java.util.List;

public class NoOpFetchCallback implements FetchCallback {
	
	public NoOpFetchCallback() {
	}

	public void onSyncEvent(MailRotation iTDoEvent) {
	}

	/**
	 * Declares MailException but never throws it.
	 */
	public void onMailsFetched(List<?> argList) throws MailException {
	}

	@Override
	public void onMailChanged(MailMessage arg) {
		
	}

	@Override
	public void onProgress(long doneBytes, long totalBytes) throws MailException {
		
	}

}
