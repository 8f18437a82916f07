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
        // Continues editing without the attachments: the retry flag is cleared, compose state is
        // reset and the activity stays open.
        dialog.dismiss();
        parent.activity.attachmentRetryPending = false;
        parent.activity.resetComposeState();
        MailComposeActivity.access$10600(parent.activity, false);
    }
}
