/*
 * Dialog button handler that dismisses the dialog and then starts forwarding the current mail with
 * false as the third argument, using the fragment's mail id and folder name.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.widget.DialogButtonListener;

/**
 * 回复前显示对话框，不回复全部回调
 */
class ReplyCancelListener implements DialogButtonListener {
    final MailReadFragment fragment;

    ReplyCancelListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Closes the dialog first, then starts the forward without the attachments.
     */
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MailComposeActivity.startForward(fragment.activity, fragment.mailId, false, fragment.folderName);
    }
}
