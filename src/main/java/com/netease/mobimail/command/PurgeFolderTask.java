/*
 * Background task that removes a contact record for the account through
 * DataManager.deleteContactRecord and then calls MailFacade.refreshIfOnline, reporting 0 or the
 * MailException code to the optional callback.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;

final class PurgeFolderTask extends ThreadPoolTask<Void, Integer, Integer>
{
	final MailAccount account;
	
	final ContactCard folder;
	
	final PickerCallback callback;
	
	PurgeFolderTask(MailAccount account, ContactCard folder,
			PickerCallback callback)
	{
		super();
		this.account = account;
		this.folder = folder;
		this.callback = callback;
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		DataManager mailManager = DataManager.getInstance();
		
		try
		{
			mailManager.deleteContactRecord(this.account, this.folder, false);
			// Skipped when the delete throws, so no refresh follows a failed delete.
			MailFacade.refreshIfOnline(this.account);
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
			// The result code travels as the type argument, with a null result object.
			callback.onResult(result, null);
		}
	}
}
