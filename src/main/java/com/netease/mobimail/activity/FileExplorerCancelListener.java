/*
 * Cancel handler for a dialog in FileExplorerActivity; cancelling the dialog, for example with the
 * back key, calls cancelLoad on the activity.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

class FileExplorerCancelListener implements DialogInterface.OnCancelListener {
    final FileExplorerActivity activity;

    FileExplorerCancelListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.cancelLoad();
    }
}
