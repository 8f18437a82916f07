/*
 * Receives change events from MailFacade.fetchRemote during FolderRefreshTask and writes them into
 * DataManager under the task's account. Three handlers post typed progress through the task, 4103
 * from onMailsChanged, 4104 from onMailsRemoved and 4108 from onError, which FolderRefreshTask
 * forwards to onPreview. The two folder-record handlers update flags and drop the record without
 * posting.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailRef;
import com.netease.mobimail.sync.MailActionListener;

import java.util.List;

/**
 * apply remote changes found by {@link FolderRefreshTask} to local data <br>
 * File: com.netease.mobimail.command.RemoteSyncListener.java
 */
class RemoteSyncListener implements MailActionListener
{
	final DataManager mailManager;
	
	final FolderRefreshTask task;
	
	RemoteSyncListener(FolderRefreshTask task, DataManager mailManager)
	{
		this.task = task;
		this.mailManager = mailManager;
	}
	
	@Override
	public void onMailsChanged(String srcFolder, List changes)
	{
		// Copied into a Long[] because setMailsLocalFlag takes an array; an element that is not a
		// Long makes toArray throw ArrayStoreException.
		Long[] list = (Long[]) changes.toArray(new Long[changes.size()]);
		mailManager.setMailsLocalFlag(this.task.account, srcFolder, list,
				true, false);
		Log.i("UICommand", "remote removed mails in " + srcFolder);
		this.task.postProgress(4103, srcFolder);
	}
	
	@Override
	public void onFolderChanged(MailRef ref, Long targetId)
	{
		// With no target id the mail is not moved: the source mailbox gets the account flag and
		// the parent id's local flags are cleared.
		if (targetId == null)
		{
			this.mailManager.setAccountFlag(this.task.account, ref.getSource().getSourceMailboxKey(),
					true);
			Long[] folder = { ref.getParentId() };
			this.mailManager.setMailsLocalFlag(this.task.account, ref.getSourceKey(), folder,
					false, false);
		}
		else
		{
			this.mailManager.moveMail(this.task.account, ref.getSourceKey(),
					ref.getParentId(), targetId);
		}
		// Both branches end here: the source mail id gets setMailsLocalFlag with true as the last
		// argument, then the record is removed.
		Long[] moveId = { ref.getSource().getSourceMailId() };
		this.mailManager.setMailsLocalFlag(this.task.account, ref.getSource().getSourceMailboxKey(),
				moveId, false, true);
		this.mailManager.removeFolderRecord(this.task.account, ref);
	}
	
	@Override
	public void onFolderFlagged(MailRef ref, boolean revoke)
	{
		// Only a revoke clears the parent's local flags; the record is removed in either case.
		if (revoke)
		{
			Long[] folder = { ref.getParentId() };
			this.mailManager.setMailsLocalFlag(this.task.account, ref.getSourceKey(),
					folder, false, false);
		}
		this.mailManager.removeFolderRecord(this.task.account, ref);
	}
	
	@Override
	public void onMailsRemoved(String srcFolderId, List removed)
	{
		this.mailManager.syncMailsState(this.task.account, srcFolderId, removed);
		this.task.postProgress(4104, srcFolderId);
	}
	
	@Override
	public void onError(String message)
	{
		// The same message string is passed to clearUnreadMails and posted as the 4108 payload.
		this.mailManager.clearUnreadMails(this.task.account, message);
		this.task.postProgress(4108, message);
	}
	
}
