/*
 * Decides what a click on one attachment row does from its progress bar: a visible bar means a
 * download is running, so the click cancels it, and a hidden bar means the download is retried.
 * The row position is captured at construction, so it must still index the same attachment when
 * the click arrives.
 */
package com.netease.mobimail.adapter;

import android.view.View;

import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.module.attachdownload.Attachment;
import com.netease.mobimail.util.NetworkTypeHelper;

class AttachCancelClickListener implements View.OnClickListener {

    final AttachDownloadAdapter owner;
    final AttachItemHolder holder;
    final int position;

    AttachCancelClickListener(AttachDownloadAdapter ownerClass, AttachItemHolder holder, int param) {
        owner = ownerClass;
        this.holder = holder;
        position = param;
    }

    public void onClick(View view) {

        if (holder.progressBar.getVisibility() == View.VISIBLE) {
            Attachment ao = owner.getAttachment(position);
            if (ao != null) {
                ThreadPoolTask task = ao.getTask();
                if (task != null) {
                    // The isCancelled check avoids cancelling a task that has already stopped.
                    if (!task.isCancelled()) {
                        task.cancel(true);
                    }
                }
            }
            // This runs whether or not a task was found, so a cancel with no connection also
            // triggers the host's back action.
            if (!NetworkTypeHelper.getInstance().isConnected()) {
                owner.callback.getHost().onBackPressed();
            }
        } else {
            owner.retryDownload(holder);
        }
    }
}
