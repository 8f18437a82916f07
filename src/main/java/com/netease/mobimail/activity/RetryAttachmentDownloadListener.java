package com.netease.mobimail.activity;

import android.content.DialogInterface;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.widget.DialogButtonListener;

class RetryAttachmentDownloadListener implements DialogButtonListener {
    final AttachmentLoadCallback parent;

    RetryAttachmentDownloadListener(AttachmentLoadCallback attachmentLoadCallback) {
        parent = attachmentLoadCallback;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        // Falls back to downloading the source mail's attachments. The status text changes to the waiting message only if
        // it is already visible.
        dialog.dismiss();
        parent.activity.forwardOnline = false;
        MailComposeActivity.access$10600(parent.activity, false);
        MailComposeActivity.access$9300(parent.activity, parent.activity.sourceMail);
        if (parent.activity.waitingText.getVisibility() == View.VISIBLE) {
            parent.activity.waitingText.setText(R.string.mailcompose_waiting_download_attach);
        }
    }
}
