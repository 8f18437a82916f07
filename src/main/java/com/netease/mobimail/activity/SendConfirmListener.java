/*
 * Confirm button handler. It dismisses the dialog, calls access$10800 with false, and starts
 * saving draftMail for the account with a SaveResultCallback, keeping the task in loadTask. It
 * then calls access$11000 with true; SaveResultCallback calls it with false when the result
 * arrives.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class SendConfirmListener implements DialogButtonListener {
    final MailComposeActivity activity;

    SendConfirmListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MailComposeActivity.access$10800(activity, false);
        // SaveResultCallback receives the save result.
        activity.loadTask = UICommand.saveDraft(activity.account, activity.draftMail, new SaveResultCallback(activity));
        MailComposeActivity.access$11000(activity, true);
    }
}
