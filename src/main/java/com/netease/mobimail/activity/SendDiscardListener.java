/*
 * Discard button of the dialog ForwardContactCallback shows for statuses other than 37. Its
 * partner button, SendRetrySaveListener, also finishes the screen but keeps draftNeedsSaving.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class SendDiscardListener implements DialogButtonListener {
    final ForwardContactCallback parent;

    SendDiscardListener(ForwardContactCallback forwardContactCallback) {
        this.parent = forwardContactCallback;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Clearing draftNeedsSaving before finishing is what separates discard from save.
        parent.activity.draftNeedsSaving = false;
        UICommand.finishWithTransition(parent.activity);
    }
}
