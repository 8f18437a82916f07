/*
 * Starts a preview of the attachment at a fixed row position. It looks up the attachment through
 * the adapter, passes its file path and the row holder to the adapter's loadPreview, and records
 * one preview count in the statistics. If the lookup returns null, the click does nothing.
 */
package com.netease.mobimail.adapter;

import android.view.View;

import com.netease.mobimail.module.attachdownload.Attachment;

class AttachPreviewClickListener implements View.OnClickListener {

    final AttachDownloadAdapter owner;
    final int position;
    final AttachItemHolder holder;

    AttachPreviewClickListener(AttachDownloadAdapter ownerClass, int param, AttachItemHolder holder) {
        owner = ownerClass;
        position = param;
        this.holder = holder;
    }

    public void onClick(View view) {
        Attachment ao = owner.getAttachment(position);
        if (ao != null) {
            owner.loadPreview(holder, ao.getFilePath());
            com.netease.mobimail.module.stat.StatisticsManager.getInstance().recordCount(
                    "op-preview-attach", 1, new Object[0]);
        }

    }
}
