/*
 * Sorts the thread ids returned by a server search into two lists on the current SearchState. It
 * then starts the first page through SearchManager.loadPage. Errors and cancellation go to reset.
 */
package com.netease.mobimail.module.cache;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.listener.PickerCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ServerSearchCallback implements PickerCallback {
	final SearchManager manager;
	
	ServerSearchCallback(SearchManager manager) {
		this.manager = manager;
	}

	@Override
	public void onPreview(Object content) {
	
	}

	@Override
	public void onResult(int error, Object content) {
		if ((error == 0) && (this.manager.currentSearch != null)) {
			Log.v("SearchManager", "search server finished");
			List items = (List) content;
			List unloaded = new ArrayList();
			List loaded = new ArrayList();
			List ids = DataManager.getInstance().getMailCacheIndex(
					this.manager.currentSearch.getFolder(), this.manager.currentSearch
							.getFolderName()).getIds();
			List newIds = this.manager.currentSearch.getNewIds();

			Iterator it = items.iterator();
			while (it.hasNext()) {
				Long threadId = (Long) it.next();
				// Ids already returned by the searchMails stage are skipped. Example: items
				// [1,2,3], newIds [1] and a cache index of [2] give pendingIds [2] and cachedIds
				// [3].
				if (!(newIds.contains(threadId))) {
					if (!(ids.contains(threadId)))
						unloaded.add(threadId);
					else
						loaded.add(threadId);
				}
			}
			// Ids found in the folder's cache index become pendingIds, which loadPage syncs first.
			// The rest become cachedIds and form the list passed to loadPage as loaded.
			this.manager.currentSearch.setPendingIds(loaded);
			this.manager.currentSearch.setCachedIds(unloaded);
			this.manager.loadPage(this.manager.currentSearch.getPageSize(),
					unloaded);
		} else {
			Log.v("SearchManager", "search server error");
			this.manager.errorCode = error;
			this.manager.reset();
		}
	}

	@Override
	public void onCancel() {
		Log.v("SearchManager", "search sever cancelled");
		this.manager.reset();
	}
}
