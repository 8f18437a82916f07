package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;

/**
 * Background task that runs MailFacade.fetchRemote for the account with a RemoteSyncListener,
 * which applies remote changes to DataManager and posts typed progress events (4103, 4104, 4108)
 * back through this task. Those events reach the callback's onPreview unless the task is
 * cancelled; the final 0 or error code goes to onResult.
 */
final class FolderRefreshTask extends ThreadPoolTask<Void, Object, Integer>
{
	final MailAccount account;
	
	final PickerCallback callback;
	
	FolderRefreshTask(MailAccount account, PickerCallback callback)
	{
		super();
		this.account = account;
		this.callback = callback;
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		DataManager mailManager = DataManager.getInstance();
		
		RemoteSyncListener listener = new RemoteSyncListener(this, mailManager);
		try
		{
			// A null account counts as success and skips the fetch.
			if (account == null)
			{
				return 0;
			}
			MailFacade.fetchRemote(account, 10, null, listener);
		}
		catch (MailException e)
		{
			return e.getErrorCode();
		}
			
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if (callback != null)
		{
			callback.onResult(result, null);
		}
	}
	
	@Override
	protected void onProgressUpdate(Object... values)
	{
		// Progress posted after cancellation is dropped instead of shown.
		if (!isCancelled() && callback != null)
		{
			callback.onPreview(values);
		}
	}
	
}
