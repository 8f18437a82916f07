/*
 * Ends a paging round after a queued sync. It subtracts the received items from the remaining page
 * size and clears the running task. It then reports the items, followed by code 36 with whether
 * the page size reached zero or below. Errors and cancellation go to SearchManager.reset.
 */
package com.netease.mobimail.module.cache;

import android.util.Log;

import com.netease.mobimail.listener.PickerCallback;

import java.util.List;

class HeaderCallback implements PickerCallback {
	final SearchManager manager;

	HeaderCallback(SearchManager manager) {
		this.manager = manager;
	}

	@Override
	public void onPreview(Object content) {
	}

	@Override
	public void onResult(int error, Object content) {
		if ((error == 0)
				&& (this.manager.currentSearch != null)) {
			Log.v("SearchManager", "get header from server finished");
			List items = (List) content;
			this.manager.currentSearch.setPageSize(this.manager.currentSearch
					.getPageSize()
					- items.size());
			// Cleared before notifying, so a listener that calls loadMore from inside onResult is
			// not turned away by the running-task check.
			this.manager.currentTask = null;
			if (this.manager.listener != null) {
				this.manager.listener.onResult(error, content);
				this.manager.listener.onResult(36, Boolean
						.valueOf((this.manager.currentSearch.getPageSize() <= 0)));
			}
		} else {
			Log.v("SearchManager", "get header from server error");
			this.manager.errorCode = error;
			this.manager.reset();
		}
	}

	@Override
	public void onCancel() {
		Log.v("SearchManager", "get header from server cancelled");
		this.manager.reset();
	}
}
