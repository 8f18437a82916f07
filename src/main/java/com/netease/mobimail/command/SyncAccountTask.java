/*
 * Background task that deletes the named account via UICommand.deleteAccountByName and then
 * notifies the optional DoneCallback; the returned code is not inspected, so onDone runs after
 * success and failure alike.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.service.DoneCallback;

final class SyncAccountTask extends ThreadPoolTask<Void, Integer, Integer>
{
	final String accountName;
	
	final DoneCallback service;
	
	SyncAccountTask(String accountName, DoneCallback service)
	{
		super();
		this.accountName = accountName;
		this.service = service;
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		return UICommand.deleteAccountByName(accountName);
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if (service != null)
		{
			service.onDone();
		}
	}
}
