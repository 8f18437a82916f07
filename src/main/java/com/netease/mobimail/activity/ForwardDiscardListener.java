/*
 * Discard button of SaveResultCallback's status-37 dialog. It dismisses the dialog, clears
 * draftNeedsSaving on the activity it reaches through that callback, and finishes the compose
 * screen.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class ForwardDiscardListener implements DialogButtonListener {
    final SaveResultCallback parent;

    ForwardDiscardListener(SaveResultCallback saveResultCallback) {
        parent = saveResultCallback;
    }

    @Override
    public void onButtonClick(DialogInterface di, int which) {
        di.dismiss();
        parent.activity.draftNeedsSaving = false;
        UICommand.finishWithTransition(parent.activity);
    }
}
