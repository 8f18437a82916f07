/*
 * Coordinates one mail search at a time as a chain of UICommand tasks: a search through
 * UICommand.searchMails, then sync tasks over id lists carved off in page-sized slices. The
 * callback objects share this object's package-private fields and update currentSearch,
 * currentTask and errorCode as each stage finishes. Every failure or cancellation ends in reset,
 * which clears the search and calls startNext. Only the most recently submitted search is kept,
 * and loadMore continues paging the active one.
 */
package com.netease.mobimail.module.cache;

import android.util.Log;

import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.PickerCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchManager {

	private byte[] lock = new byte[0];

	private static SearchManager instance = null;

	/**
	 * Searches waiting to start; startNext keeps only the last one and discards the rest.
	 */
	List pendingResults = new ArrayList();

	SearchState currentSearch = null;

	int errorCode = 0;

	/**
	 * Non-null while a stage is running. During that time loadMore does nothing, and startNext
	 * cancels the task instead of starting another.
	 */
	ThreadPoolTask currentTask = null;

	PickerCallback listener = null;

	private PickerCallback dbCallback = new DbSearchCallback(this);

	private PickerCallback serverCallback = new ServerSearchCallback(this);

	private PickerCallback absCallback = new AbsByIdCallback(this);
	
	PickerCallback headerCallback = new HeaderCallback(this);
	
    /**
     * Each call replaces the listener, so only the latest caller receives results.
     */
    public static synchronized SearchManager getInstance(PickerCallback listener) {
        if (instance == null) {
        	instance = new SearchManager();        	
        }
	
        instance.setListener(listener);
        return instance;
    }
    
    final void reset() {
        currentSearch = null;
        currentTask = null;
        // currentTask is cleared first so that startNext starts a queued search instead of
        // cancelling.
        startNext();
    }

	public void setListener(PickerCallback listener) {
		this.listener = listener;
	}
	
    public void submitSearch(MailAccount folder, String folderName, String keyword) {
        pendingResults.add(new SearchState(folder, folderName, keyword));
        // If a task is running, startNext only cancels it. The queued search starts when that
        // task's callback reaches onCancel and calls reset.
        startNext();
    }
    
    public void loadMore(int size) {
        if (currentSearch == null) {
        	if (listener != null) {
        		// Code 1 with null content tells the listener that there is no active search.
        		listener.onResult(1, null);
        	}
        } else if (currentSearch != null && currentTask == null) {
        	Log.v("SearchManager", "get more result of " + currentSearch.getKeyword());
            currentSearch.setPageSize(size);          
            List cachedIds = currentSearch.getCachedIds();
            // Null cached ids mean no id lists have been set yet. The next page then comes from
            // another search that starts at the recorded offset.
            if (cachedIds == null) {
                currentTask = UICommand.searchMails(currentSearch.getFolder(), 
                		currentSearch.getFolderName(), currentSearch.getKeyword(), 
                		currentSearch.getOffset(), currentSearch.getPageSize(), dbCallback);
            } else {
                loadPage(size, cachedIds);
            }
        }
    }
    
    public void cancelAll() {
    	Log.v("SearchManager", "cancel all task");
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        pendingResults.clear();
        currentSearch = null;
        errorCode = 0;
    }
    
    /**
     * Removes and returns the first min(size, datas.size()) items. Example: [a,b,c,d] with size 2
     * returns [a,b] and leaves [c,d]. A zero or negative size returns an empty list, and removeAll
     * also drops later duplicates of the taken items.
     */
    List takeItems(List datas, int size) {
        List items = new ArrayList();
        int n = Math.min(size, datas.size());
        for (int i = 0; i < n; i++) {
            items.add(datas.get(i));
        }
        datas.removeAll(items);
        return items;
    }
    
    void loadPage(int size, List loaded) {
        List pending = currentSearch.getPendingIds();
        // Pending ids are synced first via absCallback, which then chains a slice of the other
        // list. Only when the pending ids are used up does the loaded list go straight to a queued
        // sync.
        if (pending != null && pending.size() > 0) {
            List data = takeItems(pending, size);
            currentTask = UICommand.syncMails(currentSearch.getFolder(), currentSearch.getFolderName(), data, absCallback);
        } else if (loaded.size() > 0) {
            List data = takeItems(loaded, size);
            currentTask = UICommand.syncMailsQueued(currentSearch.getFolder(), currentSearch.getFolderName(), data, headerCallback);
        } else {
            currentTask = null;
            if (listener != null) {
            	// Nothing is left to fetch, so code 36 is reported with false.
            	listener.onResult(36, false);
            }
        }
    }

	private void startNext() {
		if (currentTask == null) {
			if (!pendingResults.isEmpty()) {
				currentSearch = ((SearchState) pendingResults
						.get(pendingResults.size() - 1));
				Log.v("SearchManager", "start new search " + currentSearch.getKeyword());
				pendingResults.clear();
				currentTask = UICommand.searchMails(
						currentSearch.getFolder(),
						currentSearch.getFolderName(),
						currentSearch.getKeyword(), 0,
						currentSearch.getPageSize(), dbCallback);
			} else {
				currentTask = null;
				if (listener != null) {
					// With nothing queued, the last errorCode and null content tell the listener
					// that searching stopped. errorCode is 0 unless a stage failed.
					listener.onResult(errorCode, null);
				}
			}
		} else {
			currentTask.cancel(true);
		}
	}
}
