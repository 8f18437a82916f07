package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class SkipAttachmentListener implements DialogButtonListener {
    final AttachmentLoadCallback parent;

    SkipAttachmentListener(AttachmentLoadCallback attachmentLoadCallback) {
        parent = attachmentLoadCallback;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        // Continues editing without the attachments: the online-forward flag is cleared, the send state is
        // refreshed and the activity stays open.
        dialog.dismiss();
        parent.activity.forwardOnline = false;
        parent.activity.refreshSendState();
        MailComposeActivity.access$10600(parent.activity, false);
    }
}
