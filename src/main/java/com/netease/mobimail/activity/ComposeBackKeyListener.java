/*
 * Handles the back key while the compose dialog is shown: it closes the dialog, clears the draft
 * reference and leaves the compose screen. Other keys are passed on.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.AlertWindowDialog;

class ComposeBackKeyListener implements DialogInterface.OnKeyListener {
    final MailComposeActivity activity;
    final AlertWindowDialog dialog;

    ComposeBackKeyListener(MailComposeActivity activity, AlertWindowDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        boolean handled = true;
        // Only a back-key release that was not cancelled counts. The press itself and all other
        // keys return false, so the dialog still gets them.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()) {
            dialog.dismiss();
            // Runs before draftMail is cleared and the activity finishes.
            MailComposeActivity.access$9800(activity, null);
            activity.draftMail = null;
            UICommand.finishWithTransition(activity);
        } else {
            handled = false;
        }
        return handled;
    }
}
