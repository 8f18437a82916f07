/*
 * Save button of ForwardContactCallback's status-37 dialog. It dismisses the dialog, clears
 * forwardOnline and finishes the compose screen, leaving draftNeedsSaving as it was; that is the
 * difference from SendDiscardListener.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class ForwardSaveListener implements DialogButtonListener {
    final ForwardContactCallback parent;

    ForwardSaveListener(ForwardContactCallback forwardContactCallback) {
        this.parent = forwardContactCallback;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        parent.activity.forwardOnline = false;
        UICommand.finishWithTransition(parent.activity);
    }
}
