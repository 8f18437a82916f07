/*
 * Handles the result of syncing the pending thread ids that SearchManager.loadPage sent through
 * UICommand.syncMails. On success it subtracts the received items from the search's remaining page
 * size. If room remains, it chains a queued sync of ids taken from the cached list. On an error or
 * a cancel it hands control back to SearchManager.reset.
 */
package com.netease.mobimail.module.cache;

import android.util.Log;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.PickerCallback;

import java.util.List;

class AbsByIdCallback implements PickerCallback {
	final SearchManager manager;
	
	AbsByIdCallback(SearchManager manager) {
		this.manager = manager;
	}

	@Override
	public void onPreview(Object content) {
	}

	@Override
	public void onResult(int error, Object content) {
		if ((error == 0)
				&& (this.manager.currentSearch != null)) {
			Log.v("SearchManager", "get abs by server id finished");
			List items = (List) content;
			// Example: a page size of 50 with 20 items received leaves 30 still wanted.
			this.manager.currentSearch.setPageSize(this.manager.currentSearch
					.getPageSize() - items.size());

			List loaded = this.manager.currentSearch.getCachedIds();
			int size = this.manager.currentSearch.getPageSize();
			if ((size > 0) && (loaded.size() > 0)) {
				this.manager.currentTask = null;
				// takeItems removes the taken ids from the cached list, so a later page continues
				// after them.
				List unloaded = this.manager.takeItems(loaded, size);
				this.manager.currentTask = UICommand.syncMailsQueued(
						this.manager.currentSearch.getFolder(),
						this.manager.currentSearch.getFolderName(),
						unloaded, this.manager.headerCallback);
			} else {
				this.manager.currentTask = null;
			}

			if (this.manager.listener != null) {
				this.manager.listener.onResult(error, content);
				// Code 36 is sent only when no follow-up sync was started. It carries true once
				// the page size has dropped to zero or below.
				if (this.manager.currentTask == null)
					this.manager.listener.onResult(36,
							Boolean.valueOf((this.manager.currentSearch
									.getPageSize() <= 0)));
			}
		} else {
			Log.v("SearchManager", "get abs by server id error");
			this.manager.errorCode = error;
			this.manager.reset();
		}
	}

	@Override
	public void onCancel() {
		Log.v("SearchManager", "get abs by server id cancelled");
		this.manager.reset();
	}
}
