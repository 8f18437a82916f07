/*
 * Dialog button for the continue-editing choice that ForwardContactCallback offers on status 37.
 * It dismisses the dialog, clears forwardOnline and refreshes the send state, and the compose
 * screen stays open.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class ContinueEditListener implements DialogButtonListener {
    final ForwardContactCallback parent;

    ContinueEditListener(ForwardContactCallback forwardContactCallback) {
        this.parent = forwardContactCallback;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        parent.activity.forwardOnline = false;
        parent.activity.refreshSendState();
    }
}
