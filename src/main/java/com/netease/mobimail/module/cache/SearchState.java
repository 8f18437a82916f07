/*
 * Mutable paging state for one search, created by submitSearch and read and updated by
 * SearchManager and its callbacks. pageSize starts at 50 and works as a countdown: callbacks
 * subtract the items received, and loadMore resets it. offset advances past the rows already
 * returned by the searchMails stage.
 */
package com.netease.mobimail.module.cache;

import com.netease.mobimail.db.entity.MailAccount;

import java.util.ArrayList;
import java.util.List;

class SearchState {
	private MailAccount folder;
	private String keyword;
	
	private String folderName;

	private List pendingIds;

	/**
	 * Stays null until ServerSearchCallback sets it. loadMore treats null as the signal to run
	 * another search instead of loadPage.
	 */
	private List cachedIds;
	
	private int pageSize;

	private int offset;

	/**
	 * Holds thread ids collected by DbSearchCallback, which ServerSearchCallback uses to skip
	 * duplicates.
	 */
	private List newIds;

	public SearchState(MailAccount folder, String folderName, String keyword) {
		this.newIds = null;
		this.pageSize = 50;
		this.offset = 0;
		this.pendingIds = null;
		this.cachedIds = null;
		this.newIds = new ArrayList();
		this.folder = folder;
		this.folderName = folderName;
		this.keyword = keyword;
	}

	public List getPendingIds() {
		return this.pendingIds;
	}

	public void setPendingIds(List pendingIds) {
		this.pendingIds = pendingIds;
	}

	public List getNewIds() {
		return this.newIds;
	}

	public MailAccount getFolder() {
		return this.folder;
	}

	public String getFolderName() {
		return this.folderName;
	}

	public String getKeyword() {
		return this.keyword;
	}

	public List getCachedIds() {
		return this.cachedIds;
	}

	public void setCachedIds(List cachedIds) {
		this.cachedIds = cachedIds;
	}

	public int getOffset() {
		return this.offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void addNewId(Long threadId) {
		this.newIds.add(threadId);
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
