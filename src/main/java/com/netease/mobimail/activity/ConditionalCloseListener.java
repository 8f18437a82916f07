/*
 * Dialog button handler that dismisses the dialog and finishes the compose activity only when
 * isSafeToClose returns true. Otherwise the dialog is gone and the activity stays open.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class ConditionalCloseListener implements DialogButtonListener {
    final MailComposeActivity activity;

    ConditionalCloseListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.isSafeToClose()) {
            UICommand.finishWithTransition(activity);
        }
    }
}
