/*
 * Consumes the search that SearchManager starts through UICommand.searchMails. It records each
 * result's thread id in the current SearchState and advances that state's paging counters, then
 * forwards the results to the listener. An error, a cancel or a newly queued search leads to
 * SearchManager.reset, which starts the next queued search.
 */
package com.netease.mobimail.module.cache;

import android.util.Log;

import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.listener.PickerCallback;

import java.util.Iterator;
import java.util.List;

class DbSearchCallback implements PickerCallback {
	final SearchManager manager;
	
	DbSearchCallback(SearchManager manager) {
		this.manager = manager;
	}

	@Override
	public void onPreview(Object content) {
	}

	@Override
	public void onResult(int error, Object content) {
		// A search submitted while this one ran leaves pendingResults non-empty. In that case even
		// a zero error code takes the else branch, and reset starts the newest queued search.
		if ((error == 0) && (this.manager.pendingResults.isEmpty())
				&& (this.manager.currentSearch != null)) {
			Log.v("SearchManager", "search DB finished");
			List results = (List) content;
			Iterator it = results.iterator();
			while (it.hasNext()) {
				MailMessageData data = (MailMessageData) it.next();
				// ServerSearchCallback uses these ids to skip server hits already returned here.
				this.manager.currentSearch.addNewId(data.getThreadId());
			}
			this.manager.currentSearch.setPageSize(this.manager.currentSearch
					.getPageSize() - results.size());
			// Example: a page size of 50, an offset of 0 and 20 rows give a page size of 30 and an
			// offset of 20, so loadMore resumes the search at row 20.
			this.manager.currentSearch.setOffset(this.manager.currentSearch
					.getOffset()
					+ results.size());
			if ((this.manager.currentSearch.getPageSize() > 0)
					&& (!("flaged".equals(this.manager.currentSearch
							.getFolderName())))) {
				this.manager.currentTask = null;
			} else
				this.manager.currentTask = null;

			if (this.manager.listener != null) {
				this.manager.listener.onResult(error, content);
				if (this.manager.currentTask == null)
					this.manager.listener
							.onResult(
									36,
									Boolean.valueOf((this.manager.currentSearch
											.getPageSize() <= 0)));
			}
		} else {
			Log.v("SearchManager", "search DB error");
			this.manager.errorCode = error;
			this.manager.reset();
		}
	}

	@Override
	public void onCancel() {
		Log.v("SearchManager", "search DB cancelled");
		this.manager.reset();
	}
}
