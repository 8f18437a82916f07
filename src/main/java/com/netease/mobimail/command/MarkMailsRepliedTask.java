/*
 * Calls DataManager.setMailsFlagged with the given value for the given ids in one folder, then
 * reloads the mailbox with sync on success. doInBackground calls moveMails, which returns 0 or the
 * MailException error code for deliverResult.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;

final class MarkMailsRepliedTask extends ThreadPoolTask {

	final MailAccount mailbox;
	final String folder;
	final Long[] ids;
	final boolean flag;
	
	MarkMailsRepliedTask(MailAccount mailbox, String folder, Long[] ids, boolean flag) {
		super();
		this.mailbox = mailbox;
		this.folder = folder;
		this.ids = ids;
		this.flag = flag;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return moveMails((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer)result);
	}
	
	protected Integer moveMails(Void... params) {
		try {
			DataManager.getInstance().setMailsFlagged(mailbox, folder, ids, flag);
		} catch (MailException e) {
			return e.getErrorCode();
		}
		// Any nonzero code makes deliverResult skip the reload.
		return 0;
	}
	
	protected void deliverResult(Integer result) {
		if(result == 0) {
			UICommand.loadMailsWithSync(mailbox, (PickerCallback) null);
		}
	}
}
