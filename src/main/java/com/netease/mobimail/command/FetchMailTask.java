/*
 * Background task that, when refresh is set and a compose record is given, first stores that
 * record through DataManager.addComposeInfo and then sends the mail via UICommand.sendMailInternal
 * with a FetchProgressListener publishing percentages. The final 0 or error code goes to the
 * optional callback's onResult, and progress arrays go to its onPreview.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;

final class FetchMailTask extends ThreadPoolTask<Void, Integer, Integer>
{
	final boolean refresh;
	
	final FolderInfo query;
	
	final MailAccount account;
	
	final MailMessage mail;
	
	final PickerCallback callback;
	
	FetchMailTask(boolean refresh, FolderInfo query, MailAccount account,
			MailMessage mail, PickerCallback callback)
	{
		super();
		this.refresh = refresh;
		this.query = query;
		this.account = account;
		this.mail = mail;
		this.callback = callback;
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		FetchProgressListener listener = new FetchProgressListener(this);
		
		try
		{
			// Both conditions are needed: without a record there is nothing to store, and without
			// refresh the record is only passed on to the send call.
			if (refresh && query != null)
			{
				DataManager.getInstance().addComposeInfo(query);
			}
		}
		catch (MailException e)
		{
			// A failure while storing the record stops the task before anything is sent.
			return e.getErrorCode();
		}
		
		// The listener publishes progress and throws code 21 on cancellation. The first
		// constructor argument is the caller's saveContacts; a compose record (online forward)
		// sends through the webmail API, otherwise by SMTP.
		return UICommand.sendMailInternal(account, mail, refresh, query != null, query,
				listener);
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if (callback != null)
		{
			// There is no cancellation branch here; the callback gets the returned code as the
			// result type and a null result object.
			callback.onResult(result, null);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		if (callback != null)
		{
			callback.onPreview(progress);
		}
	}
}
