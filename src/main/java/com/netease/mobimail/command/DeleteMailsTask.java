/*
 * Archives a list of mails through DataManager.setMailsArchived, then reloads the mailbox with
 * sync when that succeeded. doInBackground calls deleteMails, which returns 0 on success or the
 * MailException error code. onPostExecute hands that code to deliverResult, so only a clean run
 * triggers the reload.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DeleteMailsTask extends ThreadPoolTask {

	final List items;
	final String folder;
	final MailAccount mailbox;
	final boolean notify;
	
	DeleteMailsTask(String folder, List items, MailAccount mailbox, boolean notify) {
		super();
		this.folder = folder;
		this.items = items;
		this.mailbox = mailbox;
		this.notify = notify;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return deleteMails((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer)result);
	}
	
	protected Integer deleteMails(Void... params) {
		
		try {
			// For "flaged", each mail is archived separately in its own folder (its mailbox key).
			// Other folders send all ids in one call.
			if(!folder.equals("flaged")){
				// The array is sized to items, so toArray fills it in place instead of allocating
				// a new one; three mails give a three-slot array of their ids in iteration order.
				Long[] ids = new Long[items.size()];
				List<Long> list = new ArrayList<Long>();
				for (Iterator iterator = items.iterator(); iterator.hasNext();) {
					MailMessageData mail = (MailMessageData) iterator.next();
					list.add(mail.getId());
				}
				list.toArray(ids);
				DataManager.getInstance().setMailsArchived(mailbox, folder, ids, notify);
			}else{
				// One reused slot: each call carries only the current mail's id, so a two-mail
				// list makes two archive calls, each with that mail's own mailbox key.
				Long[] ids = new Long[1];
				for (Iterator iterator = items.iterator(); iterator.hasNext();) {
					MailMessageData mail = (MailMessageData) iterator.next();
					ids[0] = mail.getId();
					DataManager.getInstance().setMailsArchived(mailbox, mail.getMailboxKey(), ids, notify);
				}	
			}
		} catch (MailException e) {
			// The first failing call stops the loop, so earlier mails in the "flaged" branch stay
			// archived; any nonzero code makes deliverResult skip the reload.
			return e.getErrorCode();
		}
		return 0;
	}
	
	protected void deliverResult(Integer result) {
		if(result == 0) {
			UICommand.loadMailsWithSync(mailbox, (PickerCallback) null);
		}
	}
}
