/*
 * Save button of SaveResultCallback's status-37 dialog. Like ForwardSaveListener, it clears
 * forwardOnline and finishes the screen with draftNeedsSaving untouched, unlike
 * ForwardDiscardListener.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class ForwardSaveRetryListener implements DialogButtonListener {
    final SaveResultCallback parent;

    ForwardSaveRetryListener(SaveResultCallback saveResultCallback) {
        parent = saveResultCallback;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        parent.activity.forwardOnline = false;
        UICommand.finishWithTransition(parent.activity);
    }
}
