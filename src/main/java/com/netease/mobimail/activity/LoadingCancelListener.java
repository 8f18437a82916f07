/*
 * Passes the dialog's cancel event, fired by Back or an outside touch on a cancelable dialog, on
 * to the activity's cancelLoading.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

/**
 * Cancelling FileExplorerTabletActivity's loading dialog stops the folder load.
 */
class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final FileExplorerTabletActivity activity;

    LoadingCancelListener(FileExplorerTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelLoading();
    }
}
