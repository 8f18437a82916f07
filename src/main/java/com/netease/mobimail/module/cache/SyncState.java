/*
 * Keeps two ids per account, latest and previous, plus a flag. Each object is created on first
 * request and kept in a static map keyed by account id. Both ids start at -1, and reset() returns
 * them there.
 */
package com.netease.mobimail.module.cache;

import com.netease.mobimail.db.entity.MailAccount;

import java.util.HashMap;
import java.util.Map;

public final class SyncState {
	private long latest = -1L;
	private long previous = -1L;
	private boolean flag = false;

	private static Map states = new HashMap();

	public static synchronized SyncState forAccount(MailAccount account) {
		if (!states.containsKey(account.getAccountId())) {
			SyncState state = new SyncState();
			states.put(account.getAccountId(), state);
		}
		return (SyncState) states.get(account.getAccountId());
	}

	/**
	 * Stores id unless it equals latest and returns whether it did: with latest 5,
	 * recordPrevious(5) returns false. recordLatest mirrors this against previous.
	 */
	public synchronized boolean recordPrevious(Long id) {
		if (this.latest != id.longValue()) {
			this.previous = id.longValue();
		}

		return this.latest != id.longValue();
	}

	public synchronized void reset() {
		this.latest = -1L;
		this.previous = -1L;
	}

	public synchronized boolean recordLatest(Long id) {
		if (this.previous != id.longValue()) {
			this.latest = id.longValue();
		}

		return this.previous != id.longValue();
	}

	public synchronized boolean getFlag() {
		return this.flag;
	}

	public synchronized void setFlag(boolean flag) {
		this.flag = flag;
	}
}
