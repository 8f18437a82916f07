package com.netease.mobimail.listener;

/**
 * Payload of event 4111: how many mails a page load asked for and how many it got.
 */
public class FetchStats {
	private final int requestedCount;
	private final int fetchedCount;

	public FetchStats(int requestedCount, int fetchedCount) {
		this.requestedCount = requestedCount;
		this.fetchedCount = fetchedCount;
	}

	public int getRequestedCount() {
		return requestedCount;
	}

	public int getFetchedCount() {
		return fetchedCount;
	}
}
