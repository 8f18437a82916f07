/*
 * Applies DataManager.setMailsRead with the given boolean to a list of mails, then reloads with
 * sync only when the call succeeded and notify is set. doInBackground calls applyFlags, which
 * returns 0 or the MailException error code, and onPostExecute passes it to deliverResult.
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

final class MarkMailsReadTask extends ThreadPoolTask {

	final ArrayList items;
	final String flag;
	final MailAccount mailbox;
	final boolean value;
	final boolean notify;
	
	MarkMailsReadTask(String flag, ArrayList items, MailAccount mailbox, boolean value, boolean notify) {
		super();
		this.flag = flag;
		this.items = items;
		this.mailbox = mailbox;
		this.value = value;
		this.notify = notify;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return applyFlags((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer)result);
	}
	
	protected Integer applyFlags(Void... params) {
		try {
			// For "flaged" each mail is updated on its own under its mailbox key; otherwise the
			// flag string is passed in that position with all ids in one call.
			if(!flag.equals("flaged")) {
				Long[] ids = new Long[items.size()];
				List<Long> list = new ArrayList<Long>();
				for (Iterator iterator = items.iterator(); iterator.hasNext();) {
					MailMessageData mail = (MailMessageData) iterator.next();
					list.add(mail.getId());
				}
				// The list and array have the same size, so toArray writes the ids into ids in
				// place.
				list.toArray(ids);
				DataManager.getInstance().setMailsRead(mailbox, flag, ids, value);
			} else {
				// A single slot reused per mail, so four mails give four calls of one id each.
				Long[] ids = new Long[1];
				for (Iterator iterator = items.iterator(); iterator.hasNext();) {
					MailMessageData mail = (MailMessageData) iterator.next();
					ids[0] = mail.getId();
					DataManager.getInstance().setMailsRead(mailbox, mail.getMailboxKey(), ids, value);
				}	
			}
		} catch (MailException e) {
			return e.getErrorCode();
		}
		return 0;
	}
	
	protected void deliverResult(Integer result) {
		// notify gates the reload here instead of being passed to DataManager; a nonzero code
		// skips it either way.
		if(result == 0 && notify) {
			UICommand.loadMailsWithSync(mailbox, (PickerCallback) null);
		}
	}
}
