/*
 * Dialog button handler that dismisses the dialog and finishes the compose activity after clearing
 * draftNeedsSaving. Unlike ClearSyncCloseListener, it leaves the picture disk cache alone.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class CloseWithoutSaveListener implements DialogButtonListener {
    final MailComposeActivity activity;

    CloseWithoutSaveListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.draftNeedsSaving = false;
        UICommand.finishWithTransition(activity);
    }
}
