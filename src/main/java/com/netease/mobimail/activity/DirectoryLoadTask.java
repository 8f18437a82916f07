package com.netease.mobimail.activity;

import com.netease.mobimail.adapter.FileExplorerAdapter;
import com.netease.mobimail.command.ThreadPoolTask;

import java.io.File;

/**
 * Builds the list of one folder for FileExplorerTabletActivity off the UI thread, then shows it
 * and returns to the scroll position the user left the folder at.
 */
class DirectoryLoadTask extends ThreadPoolTask {
    final FileExplorerTabletActivity activity;
    final File[] files;
    final File dir;
    FileExplorerAdapter adapter;

    DirectoryLoadTask(FileExplorerTabletActivity activity, File[] files, File dir) {
        this.activity = activity;
        this.files = files;
        this.dir = dir;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        adapter = activity.buildAdapter(files);
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        activity.adapter = adapter;
        activity.listView.setAdapter(adapter);
        activity.currentDir = dir;
        activity.restoreScrollPosition();
        activity.showLoading(false);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.showLoading(false);
    }
}
