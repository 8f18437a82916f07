/*
 * Fetches the first page of a folder into the local database and reports progress and a result
 * code, without the remote sync step. The constructor binds the current account and a
 * FetchNewMailsCallback that saves each batch, adds to fetchedCount, sets session and posts codes
 * back through postProgress. doInBackground calls fetchMails; onProgressUpdate routes 4098 to an
 * online load, 4105 to finishTask and other codes to the listener or UICommand.callbackHolder;
 * onPostExecute sends the final code to deliverResult.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.FetchStats;
import com.netease.mobimail.listener.MailEvent;
import com.netease.mobimail.listener.MailOperationListener;
import com.netease.mobimail.policy.MailRotation;
import com.netease.mobimail.sync.FetchCallback;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.sync.QueuedTask;
import com.netease.mobimail.sync.TaskQueue;

final class FetchNewMailsTask extends QueuedTask {

	/**
	 * Captured at construction; when null, fetchMails only publishes 4105 and returns 0.
	 */
	final MailAccount mailbox;
	FetchCallback fetchCallback;
	DataManager mailManager;
	MailRotation session;
	int fetchedCount;
	
	final String folder;
	final int pageSize;
	final boolean flagged;
	final MailOperationListener listener;
	
	FetchNewMailsTask(TaskQueue queue, String folder, int pageSize, boolean flagged, MailOperationListener listener) {
		super(queue);
		this.fetchedCount = 0;
		this.mailManager = DataManager.getInstance();
		this.mailbox = this.mailManager.getCurrentAccount();
		this.session = null;
		this.fetchCallback = new FetchNewMailsCallback(this);
		
		this.folder = folder;
		this.pageSize = pageSize;
		this.flagged = flagged;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchMails((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer)result);
	}
	
	protected Integer fetchMails(Void... params) {
		try {
			if(mailbox == null) {
				publishProgress(4105);
				return 0;
			}

			// For "flaged" no fetch runs; publishing 4105 still lets the queued task finish.
			if(!"flaged".equals(folder)) {
				Log.i("UICommand", "ready to fetch new mails");
				MailFacade.fetchMails(mailbox,folder,0,pageSize,flagged, fetchCallback);
				publishProgress(4105);
				// fetchedCount is the sum of saved batch sizes, e.g. pageSize 25 with one batch of
				// 9 gives FetchStats(25, 9).
				publishProgress(4111, new FetchStats(pageSize, fetchedCount));
			} else{
				publishProgress(4105);
			}
		} catch (MailException e) {
			Log.d("UICommand", "getMails error: " + e.getErrorCode());
			// Publishing 4105 here keeps the task from staying unfinished after a fetch error.
			publishProgress(4105);
			return e.getErrorCode();
		}finally{
			// Runs on success and on error, so a session set during the fetch is always published
			// with 4107.
			if(session != null){
				publishProgress(4107, session);
			}
		}
		return 0;
	}
	
	protected void deliverResult(Integer result) {
		if(listener != null)
			listener.onMailAdded(new MailEvent(result, mailbox, folder));
		else if(UICommand.callbackHolder != null)
			UICommand.callbackHolder.onResult(4099, result);
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		// Cancelled tasks ignore all codes, including 4105.
		if(isCancelled()) {
			return;
		}

		// 4098 carries a mail to load, 4105 finishes the queued task, other codes go to the listener
		int type = (Integer)values[0];
		if(type == 4098) {
			MailMessage mail = (MailMessage)values[1];
			UICommand.loadMailOnlineTask(mailbox, mail, listener);
		} else if(type == 4105) {
			finishTask();
		} else {
			if(listener != null) {
				MailEvent event = new MailEvent(type, mailbox, folder);
				if(values.length > 1)
					event.setPayload(values[1]);
				listener.onMailRemoved(event);
			} else if(UICommand.callbackHolder != null) {
				UICommand.callbackHolder.onPreview(values);
			}
		}
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		if(listener != null) {
			// The listener sees code 0 on cancellation; without a listener nothing is reported.
			listener.onMailAdded(new MailEvent(0, mailbox, folder));
		}
	}
}
