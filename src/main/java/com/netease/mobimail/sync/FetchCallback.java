package com.netease.mobimail.sync;

import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.policy.MailRotation;

import java.util.List;

/**
 * Adds mail list, single mail and sync event notices to byte progress. fetchMails passes only
 * non-empty lists to onMailsFetched.
 */
public interface FetchCallback extends ProgressCallback {
	
	public abstract void onMailsFetched(List<?> mails) throws MailException;
	
	public abstract void onMailChanged(MailMessage mail);
	
	public abstract void onSyncEvent(MailRotation rotation);
}
