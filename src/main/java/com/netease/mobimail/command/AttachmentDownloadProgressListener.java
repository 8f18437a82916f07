/*
 * Progress hook for DownloadAttachmentTask that turns byte counts into a percentage for the task,
 * and aborts the download by throwing MailException code 21 once the task has been cancelled.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.NoOpFetchCallback;

/**
 * report downloading progress of {@link DownloadAttachmentTask}, stop when the
 * task is cancelled
 */
class AttachmentDownloadProgressListener extends NoOpFetchCallback
{
	final DownloadAttachmentTask task;
	
	AttachmentDownloadProgressListener(DownloadAttachmentTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onProgress(long current, long total) throws MailException
	{
		if (task.isCancelled())
		{
			throw new MailException(21);
		}
		// Scales to 0 to 100: 512 of 2048 gives 0.25 * 100 = 25; the float cast avoids integer
		// division, which would give 0.
		task.postProgress((int) ((float) current / total * 100.0F));
	}
}
