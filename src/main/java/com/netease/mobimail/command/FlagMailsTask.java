/*
 * Background task that moves mails to targetFolder through DataManager.moveMails and collects the
 * ids it returns. For the "flaged" list each mail is moved on its own from its own mailbox,
 * skipping mails already in the target; for any other folder the whole id array moves in one call
 * unless source and target are the same. On success the listener receives changedIds and
 * UICommand.loadMailsWithSync reloads the account.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.ResultCallback;

import java.util.ArrayList;
import java.util.List;

final class FlagMailsTask extends ThreadPoolTask<Void, Integer, Integer>
{
	final String folderName;
	
	final String targetFolder;
	
	final DataManager mailManager;
	
	final MailAccount account;
	
	/**
	 * Read only in the non-"flaged" branch; the "flaged" branch takes its ids from mails instead.
	 */
	final Long[] mailIds;
	
	/**
	 * Raw list of MailMessageData, read only when folderName is "flaged".
	 */
	final List mails;
	
	final ResultCallback listener;
	
	/**
	 * Stays null when no move happens or every move returns null, so the listener may receive
	 * null.
	 */
	List changedIds = null;
	
	FlagMailsTask(String folderName, String targetFolder,
			DataManager mailManager, MailAccount account, Long[] mailIds,
			List mails, ResultCallback listener)
	{
		super();
		this.folderName = folderName;
		this.targetFolder = targetFolder;
		this.mailManager = mailManager;
		this.account = account;
		this.mailIds = mailIds;
		this.mails = mails;
		this.listener = listener;
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		try
		{
			if (folderName.equals("flaged"))
			{
				// One-element array reused across iterations so moveMails gets a single id; it is
				// refilled before each call.
				Long[] mailId = new Long[1];
				for (MailMessageData data : (List<MailMessageData>) mails)
				{
					mailId[0] = data.getId();
					if (!data.getMailboxKey().equals(targetFolder))
					{
						// Each move's result is added to changedIds, so the listener gets the
						// results of all moves.
						List moved = this.mailManager.moveMails(account,
								data.getMailboxKey(), mailId,
								targetFolder);
						if (moved != null)
						{
							if (changedIds == null)
							{
								changedIds = new ArrayList();
							}
							changedIds.addAll(moved);
						}
					}
				}
			}
			else
			{
				if (!folderName.equals(targetFolder))
				{
					changedIds = this.mailManager.moveMails(account,
							folderName, mailIds,
							targetFolder);
				}
			}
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
		// On an error code neither the listener is told nor the list reloaded.
		if (result == 0)
		{
			if (listener != null)
			{
				listener.onEvent(changedIds);
			}
			
			UICommand.loadMailsWithSync(account, null);
		}
	}
	
}
