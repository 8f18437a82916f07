package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.policy.MailRotation;
import com.netease.mobimail.sync.NoOpFetchCallback;

import java.util.List;

/**
 * Feeds fetch results into the owning task. Cancellation is checked after each batch and each
 * mail, and aborts the fetch with MailException code 21.
 */
class FetchAndSyncMailsCallback extends NoOpFetchCallback{
	
	final FetchAndSyncMailsTask owner;
	
	FetchAndSyncMailsCallback(FetchAndSyncMailsTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void onMailsFetched(List<?> mails) throws MailException {
		// A failed save is logged and rethrown; the batch is neither counted nor published.
		try {
			//update local db
			owner.mailManager.saveMails(owner.mailbox, mails);
		} catch (MailException e) {
			Log.d("UICommand", "addMails error: " + e.getErrorCode());
			throw e;
		}
		owner.fetchedCount += mails.size();
		owner.postProgress(4105);
		if(owner.isCancelled())
			throw new MailException(21);
		owner.postProgress(4097);
	}
	
	@Override
	public void onMailChanged(MailMessage mail) {
		// This method cannot declare MailException, so it is thrown unchecked; it still matches
		// catch (MailException) in fetchMails.
		if(owner.isCancelled())
			throwUnchecked(new MailException(21));
		owner.postProgress(4098, mail);
	}

	@Override
	public void onSyncEvent(MailRotation session){
		// Stored so that fetchMails can report the session with 4107 in its finally block.
		owner.session = session; 
		owner.postProgress(4106, session);
	}

	// throws a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
