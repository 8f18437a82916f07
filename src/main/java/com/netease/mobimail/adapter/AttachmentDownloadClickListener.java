/*
 * Handles a tap on an attachment row: if the network check passes, it sets the row's view state to
 * 0, looks up the attachment at the captured position, passes its mail id, part id and file name
 * to the attach download manager, and tells the owning adapter to start the download for that row.
 */
package com.netease.mobimail.adapter;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.attachdownload.Attachment;

class AttachmentDownloadClickListener implements View.OnClickListener {

    final AttachItemHolder item;
    final int pos;
    final AttachDownloadAdapter owner;

    AttachmentDownloadClickListener(AttachDownloadAdapter owner,
            AttachItemHolder holder, int pos) {
        this.owner = owner;
        this.item = holder;
        this.pos = pos;
    }

    @Override
    public void onClick(View view) {
        // With no network the row is left unchanged.
        if (!UICommand.checkNetworkAvailable((android.content.Context) owner.context)) {
            return;
        }
        owner.setViewState(item, 0);
        Attachment current = owner.getAttachment(pos);
        // A null attachment leaves only the view state changed.
        if (current != null) {
            UICommand.getAttachDownloadManager().download(current.getMailId(),
                    current.getPartId(), current.getFileName());
            owner.startDownload(item);
        }
    }
}
