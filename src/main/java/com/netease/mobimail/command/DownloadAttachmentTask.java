/*
 * Background task that downloads one attachment through MailFacade, with
 * AttachmentDownloadProgressListener reporting percentages, then purges the mail in DataManager
 * and media-scans the file when it is an image. doInBackground returns 0 or the MailException
 * error code, which onPostExecute hands to the callback; without a callback the code goes to
 * UICommand.callbackHolder under type 4101. Cancellation deletes the file at the attachment's
 * local path and calls onCancel.
 */
package com.netease.mobimail.command;

import android.content.Context;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.util.FileIconUtil;

final class DownloadAttachmentTask extends ThreadPoolTask<Void, Integer, Integer>
{
	final MailAccount account;
	
	final MailMessage mail;
	
	final MailAttachment part;
	
	final Context context;
	
	/**
	 * May be null; every use below is guarded.
	 */
	final PickerCallback callback;
	
	DownloadAttachmentTask(MailAccount account, MailMessage mail,
			MailAttachment part, Context context, PickerCallback callback)
	{
		super();
		this.account = account;
		this.mail = mail;
		this.part = part;
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * return error code
	 */
	@Override
	protected Integer doInBackground(Void... params)
	{
		try
		{
			// The listener checks isCancelled on each progress event, so a cancel ends the
			// download with a MailException of code 21, which is returned like any other error.
			AttachmentDownloadProgressListener listener = new AttachmentDownloadProgressListener(this);
			MailFacade.downloadAttachment(account, mail, part, listener);
			// Reached only after a successful download, since a failure jumps straight to the
			// catch.
			DataManager.getInstance().purgeMail(account, mail);
			
			if (FileIconUtil.isImage(part.getLocalFileName()))
			{
				UICommand.scanFile(context, part.getLocalFileName());
			}
		}
		catch (MailException e)
		{
			return e.getErrorCode();
		}
		
		return 0;
	}
	
	@Override
	protected void onCancelled()
	{
		// Removes whatever was written at the attachment's local path before the callback is told.
		FileManager.deletePath(part.getLocalFileName());
		if (callback != null)
		{
			callback.onCancel();
		}
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if (callback != null)
		{
			if (isCancelled())
			{
				callback.onCancel();
			}
			else
			{
				callback.onResult(result, null);
			}
		}
		else if (UICommand.callbackHolder != null)
		{
			// With no callback of its own, the shared UICommand.callbackHolder gets type 4101 and
			// the error code as the result object.
			UICommand.callbackHolder.onResult(4101, result);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		if (callback != null)
		{
			// The whole varargs array, not a single int, is passed to onPreview.
			callback.onPreview(progress);
		}
	}
}
