/*
 * Task that builds a file-list adapter for one directory and then installs it in
 * FileExplorerActivity. doInBackground delegates to loadFiles, which keeps the adapter in a field;
 * onPostExecute delegates to onFilesLoaded, which sets it on the list view, records the directory
 * as current, restores the scroll position and hides the loading indicator.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.adapter.FileExplorerAdapter;
import com.netease.mobimail.command.ThreadPoolTask;

import java.io.File;

class FileLoadTask extends ThreadPoolTask
 {
    final FileExplorerActivity activity;

    FileExplorerAdapter adapter;

    final File[] files;

    final File dir;

    FileLoadTask(FileExplorerActivity activity, File[] files, File dir) {
        super();
        this.activity = activity;
        this.files = files;
        this.dir = dir;
    }

    protected void onFilesLoaded(Void result) {
        this.activity.adapter = this.adapter;
        this.activity.listView.setAdapter(this.activity.adapter);
        this.activity.currentDir = this.dir;
        this.activity.restoreScrollPosition();
        this.activity.showLoading(false);
    }

	@Override
    protected void onCancelled() {
        super.onCancelled();
        this.activity.showLoading(false);
    }

    protected Void loadFiles(Void ... params) {
        // The adapter is passed on through this field, not the return value, which is always null.
        this.adapter = this.activity.buildAdapter(this.files);

        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadFiles(((Void[])params));
    }


    @Override
    protected void onPostExecute(Object result) {
        this.onFilesLoaded(((Void) result));
    }
}
