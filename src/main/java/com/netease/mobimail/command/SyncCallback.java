/*
 * Applies remote sync results for a FetchAndSyncMailsTask to the local database through the task's
 * DataManager. Folder callbacks update the parent and source mails and drop the folder record; the
 * change, removal and error callbacks also post 4103, 4104 or 4108 with the source key back to the
 * task.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.MailRef;
import com.netease.mobimail.sync.MailActionListener;

import java.util.List;

class SyncCallback implements MailActionListener{
	
	final FetchAndSyncMailsTask owner;
	
	SyncCallback(FetchAndSyncMailsTask owner){
		this.owner = owner;
	}

	@Override
	public void onFolderChanged(MailRef partialRef, Long newPid) {
		// A null newPid sets the account flag on the source mailbox key and clears the parent's
		// local flag; otherwise the mail moves from its parent to newPid.
		if(newPid == null){
			owner.mailManager.setAccountFlag(owner.mailbox, partialRef.getSource().getSourceMailboxKey(), true);
			Long[] ids = new Long[1];
			ids[0] = partialRef.getParentId();
			owner.mailManager.setMailsLocalFlag(owner.mailbox, partialRef.getSourceKey(), ids, false, false);
		}else{
			owner.mailManager.moveMail(owner.mailbox, partialRef.getSourceKey(), partialRef.getParentId(), newPid);
		}
		// Both branches then update the source mail in its source mailbox and remove the folder
		// record.
		Long[] ids = new Long[1];
		ids[0] = partialRef.getSource().getSourceMailId();
		owner.mailManager.setMailsLocalFlag(owner.mailbox, partialRef.getSource().getSourceMailboxKey(), ids, false, true);
		owner.mailManager.removeFolderRecord(owner.mailbox, partialRef);
	}

	@Override
	public void onFolderFlagged(MailRef partialRef, boolean flagged) {
		// Only a flagged result touches the parent mail; the record is removed either way.
		if(flagged){
			Long[] ids = new Long[1];
			ids[0] = partialRef.getParentId();
			owner.mailManager.setMailsLocalFlag(owner.mailbox, partialRef.getSourceKey(), ids, false, false);
		}
		owner.mailManager.removeFolderRecord(owner.mailbox, partialRef);
	}

	@Override
	public void onMailsChanged(String fullSourceKey, List<?> fields) {
		// Elements of fields are stored straight into a Long array, so a non-Long element throws
		// ArrayStoreException.
		Long[] ids = fields.toArray(new Long[fields.size()]);
		owner.mailManager.setMailsLocalFlag(owner.mailbox, fullSourceKey, ids, true, false);
		owner.postProgress(4103, fullSourceKey);
	}

	@Override
	public void onMailsRemoved(String fullSourceKey, List<?> fields) {
		owner.mailManager.syncMailsState(owner.mailbox, fullSourceKey, fields);
		owner.postProgress(4104, fullSourceKey);
	}

	@Override
	public void onError(String fullSourceKey) {
		owner.mailManager.clearUnreadMails(owner.mailbox, fullSourceKey);
		owner.postProgress(4108, fullSourceKey);
	}
	
}
