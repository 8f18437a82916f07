/*
 * Receives an error text, changed or removed ids for an address, and folder change or flag updates
 * for a MailRef. fetchRemote hands it to performSync.
 */
package com.netease.mobimail.sync;

import com.netease.mobimail.db.entity.MailRef;

import java.util.List;

public interface MailActionListener {
	
	public abstract void onError(String err);
	
	public abstract void onMailsChanged(String addressFrom, List<?> codeIds);

	public abstract void onFolderChanged(MailRef ref, Long id);

	public abstract void onFolderFlagged(MailRef ref, boolean flag);

	public abstract void onMailsRemoved(String addressFrom, List<?> messageIds);
}
