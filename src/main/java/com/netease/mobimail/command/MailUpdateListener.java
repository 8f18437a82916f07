/*
 * Fetch callback for StoreMailsTask that writes each changed mail into DataManager under the
 * task's account and posts progress 4098 with the mail id. After posting, a cancelled task stops
 * the fetch by throwing MailException code 21 through sneakyThrow, since onMailChanged declares no
 * checked exception.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.NoOpFetchCallback;

/**
 * update MailMessage
 * 
 * <br>File: com.netease.mobimail.command.MailUpdateListener.java
 */
class MailUpdateListener extends NoOpFetchCallback
{
	final StoreMailsTask task;
	
	MailUpdateListener(StoreMailsTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onMailChanged(MailMessage mail)
	{
		DataManager.getInstance().updateMail(task.account, mail);
		Log.d("UICommand", "update mail " + mail.getId());
		task.postProgress(4098, mail.getId());
		
		// The check follows the update, so the mail delivered when cancellation is noticed is
		// still stored.
		if (task.isCancelled())
		{
			throw sneakyThrow(new MailException(21));
		}
	}
	
	// rethrow the checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T
	{
		// The cast to T is unchecked, so the MailException passes out unchanged; the
		// RuntimeException return type only lets the caller write throw.
		throw (T) thrown;
	}
}
