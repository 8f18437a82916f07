package com.netease.mobimail.sync;

/**
 * Contact sync progress. refreshInbox passes one through, while refreshIfOnline passes null.
 */
public interface SyncProgressListener {
	public abstract void onSyncProgress(boolean completed, long current, long total);
}
