package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class SendRetrySaveListener implements DialogButtonListener {
    final ForwardContactCallback parent;

    SendRetrySaveListener(ForwardContactCallback forwardContactCallback) {
        this.parent = forwardContactCallback;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Same effect as ForwardSaveListener: the online-forward flag is cleared and the activity finishes
        // with draftNeedsSaving kept.
        parent.activity.forwardOnline = false;
        UICommand.finishWithTransition(parent.activity);
    }
}
