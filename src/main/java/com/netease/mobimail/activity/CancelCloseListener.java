/*
 * Runs when the attachment-failure dialog from AttachmentLoadCallback is cancelled. It finishes
 * the compose activity, which it reaches through that parent callback.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;

class CancelCloseListener implements DialogInterface.OnCancelListener {
    final AttachmentLoadCallback parent;

    CancelCloseListener(AttachmentLoadCallback attachmentLoadCallback) {
        parent = attachmentLoadCallback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closing through cancel clears draftNeedsSaving first.
        parent.activity.draftNeedsSaving = false;
        UICommand.finishWithTransition(parent.activity);
    }
}
