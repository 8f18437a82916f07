/*
 * Background removal that sends mails from folderName toward the trash according to the source
 * folder type, then on success reloads the account via UICommand.loadMailsWithSync. For the
 * "flaged" list each mail is handled alone, moved to the trash unless its own mailbox already is
 * the trash, in which case it is deleted. Trash, ad and spam folders only mark the mails read, and
 * the outbox only clears local flags. Drafts have their body text reset and stored before the
 * batch move to trash.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.error.MailException;

import java.util.List;

final class MoveMailsTask extends ThreadPoolTask<Void, Integer, Integer>
{
	final MailAccount account;
	
	final String folderName;
	
	final DataManager mailManager;
	
	/**
	 * Used by the outbox and default branches; the "flaged" and trash, ad and spam branches read
	 * mails instead.
	 */
	final Long[] mailIds;
	
	final List mails;
	
	MoveMailsTask(MailAccount account, String folderName,
			DataManager mailManager, Long[] mailIds, List mails)
	{
		super();
		this.account = account;
		this.folderName = folderName;
		this.mailManager = mailManager;
		this.mailIds = mailIds;
		this.mails = mails;
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		try
		{
			// Resolved before the "flaged" test, though that branch looks up each mail's own
			// folder type instead.
			FolderType srcType = this.account.getFolderTypeByName(folderName);
			if (folderName.equals("flaged"))
			{
				// Single-slot array refilled per mail so moveMails and deleteMails act on one id
				// at a time.
				Long[] mailId = new Long[1];
				for (MailMessageData data : (List<MailMessageData>) mails)
				{
					String srcFolder = data.getMailboxKey();
					
					mailId[0] = data.getId();
					if (this.account.getFolderTypeByName(
							srcFolder) != FolderType.TRASH_BOX)
					{
						this.mailManager.moveMails(account, srcFolder, mailId,
								this.account.getFolderNameByType(
										FolderType.TRASH_BOX));
					}
					else
					{
						this.mailManager.deleteMails(account, srcFolder, mailId);
					}
				}
			}
			else if ((srcType == FolderType.TRASH_BOX)
					|| (srcType == FolderType.AD_BOX)
					|| (srcType == FolderType.SPAM_BOX))
			{
				// Mails in these folders are not moved further; they are only marked read.
				this.mailManager.markMailsAsRead(account, folderName, mails);
			}
			else
			{
				if (srcType == FolderType.OUT_BOX)
				{
					this.mailManager.setMailsLocalFlag(this.account,
							this.folderName, mailIds, false, false);
				}
				else
				{
					if (srcType == FolderType.DRAFT_BOX)
					{
						// Each draft still found has its body text reset via setMailBodyText and
						// saved before the batch move; ids that return no mail are skipped.
						for (Long id : this.mailIds)
						{
							MailMessage mail = this.mailManager.getMail(
									this.account, id);
							if (mail != null)
							{
								UICommand.setMailBodyText(account, mail, false);
								this.mailManager.updateMail(this.account, mail);
							}
						}
					}
					
					this.mailManager.moveMails(this.account, this.folderName,
							this.mailIds, this.account.getFolderNameByType(
									FolderType.TRASH_BOX));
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
		// Errors cause no reload, and there is no callback to report them.
		if (result == 0)
		{
			UICommand.loadMailsWithSync(account, null);
		}
	}
	
}
