package com.netease.mobimail.command;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.ProgressCallback;

/**
 * report operation progress of {@link FetchMailTask}, stop when the task is
 * cancelled
 */
class FetchProgressListener implements ProgressCallback
{
	final FetchMailTask task;
	
	FetchProgressListener(FetchMailTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onProgress(long current, long total) throws MailException
	{
		if (task.isCancelled())
		{
			// Code 21 stops the running operation and becomes the task's result.
			throw new MailException(21);
		}
		// For example, 3 of 4 gives 75.
		task.postProgress((int) ((float) current / total * 100.0F));
	}
}
