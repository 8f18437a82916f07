/*
 * Fetches the first page of a folder into the local database and then syncs remote changes,
 * reporting progress codes and a final result code to a listener or to UICommand.callbackHolder.
 * The constructor binds the current account and creates FetchAndSyncMailsCallback and
 * SyncCallback, which save mails, add to fetchedCount, set session and post codes back through
 * this task's postProgress. doInBackground calls fetchMails; onProgressUpdate dispatches the
 * codes, calling finishTask on 4105; onPostExecute passes the returned code to deliverResult.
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
import com.netease.mobimail.sync.MailActionListener;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.sync.QueuedTask;
import com.netease.mobimail.sync.TaskQueue;

final class FetchAndSyncMailsTask extends QueuedTask {

	final MailAccount mailbox;
	FetchCallback fetchCallback;
	MailActionListener syncCallback;
	DataManager mailManager;
	/**
	 * Set by the fetch callback's onSyncEvent; when non-null, the finally block in fetchMails
	 * publishes it with code 4107, even after an error.
	 */
	MailRotation session;
	/**
	 * Grows by each saved batch's size in the fetch callback and is read after the fetch for the
	 * FetchStats report.
	 */
	int fetchedCount;
	
	final String folder;
	final int pageSize;
	final boolean flagged;
	final int syncSize;
	final MailOperationListener listener;
	
	FetchAndSyncMailsTask(TaskQueue queue, String folder, int pageSize, boolean flagged, int syncSize, MailOperationListener listener) {
		super(queue);
		this.fetchedCount = 0;
		this.mailManager = DataManager.getInstance();
		// Read once here; a null account makes fetchMails publish 4105 and return 0 without
		// fetching or syncing.
		this.mailbox = this.mailManager.getCurrentAccount();
		this.session = null;
		this.fetchCallback = new FetchAndSyncMailsCallback(this);
		this.syncCallback = new SyncCallback(this);
		
		this.folder = folder;
		this.pageSize = pageSize;
		this.flagged = flagged;
		this.syncSize = syncSize;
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

			// For "flaged" nothing is fetched or synced, but 4105 is still published so
			// onProgressUpdate reaches finishTask.
			if(!"flaged".equals(folder)) {
				Log.i("UICommand", "ready to fetch new mails");
				MailFacade.fetchMails(mailbox,folder,0,pageSize,flagged, fetchCallback);
				publishProgress(4105);
				// Reports the requested page size against what was saved, e.g. pageSize 20 with
				// batches of 12 and 5 gives FetchStats(20, 17).
				publishProgress(4111, new FetchStats(pageSize, fetchedCount));
				Log.i("UICommand", "ready to do sync");
				// Runs only after the fetch returned normally; a MailException from the fetch
				// skips the sync.
				MailFacade.fetchRemote(mailbox, syncSize, folder, syncCallback);
				Log.i("UICommand", "do sync done");
			}else{
				publishProgress(4105);
			}
		} catch (MailException e) {
			Log.d("UICommand", "getMails error: " + e.getErrorCode());
			// 4105 is published on the error path as well, so the queued task is finished there
			// too.
			publishProgress(4105);
			return e.getErrorCode();
		}finally{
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
		// While cancelled, every posted code is dropped, 4105 included.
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
				// A payload is attached only when a second value was posted, such as the session
				// or a source key.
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
			// On cancellation the listener still gets an onMailAdded event, with code 0; without a
			// listener nothing is reported here.
			listener.onMailAdded(new MailEvent(0, mailbox, folder));
		}
	}
}
