/*
 * Background lookup of one mail by id in the current DataManager account, delivered to the
 * optional callback as the result object with type 0.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.listener.PickerCallback;

final class LoadMailTask extends ThreadPoolTask<Void, Integer, Integer>
{
	final Long mailId;
	
	final PickerCallback callback;
	
	/**
	 * Written in doInBackground and read only in onPostExecute, carrying the lookup result from
	 * the worker to the callback.
	 */
	MailMessage mail = null;
	
	LoadMailTask(Long mailId, PickerCallback callback)
	{
		super();
		this.mailId = mailId;
		this.callback = callback;
	}
	
	/**
	 * return error code
	 */
	@Override
	protected Integer doInBackground(Void... params)
	{
		MailAccount account = DataManager.getInstance().getCurrentAccount();
		mail = DataManager.getInstance().getMail(account, mailId);
		
		// Always returns 0, so callers judge the outcome from the mail object alone.
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if (callback != null)
		{
			callback.onResult(result, mail);
		}
	}
	
}
