/*
 * Dialog button handler that dismisses the dialog and then starts forwarding the current mail with
 * true as the third argument, using the fragment's mail id and folder name.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.widget.DialogButtonListener;

/**
 * 回复前显示对话框，回复全部回调
 */
class ReplyConfirmListener implements DialogButtonListener {
    final MailReadFragment fragment;

    ReplyConfirmListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Closes the dialog first, then starts the forward with the attachments included.
     */
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MailComposeActivity.startForward(fragment.activity, fragment.mailId, true, fragment.folderName);
    }
}
