/*
 * Button handler for the alert shown by ServerVerifyCallback. It dismisses the dialog and, when
 * the fragment's context is a ServerConfigActivity, calls finishIfConfirmed(false) on it.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.activity.ServerConfigActivity;
import com.netease.mobimail.widget.DialogButtonListener;

class ServerConfigDismissListener implements DialogButtonListener {
    final ServerVerifyCallback owner;

    ServerConfigDismissListener(ServerVerifyCallback outer) {
        super();
        this.owner = outer;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        // For any other context, or a null one, the handler only closes the dialog.
        if (owner.fragment.mContext != null && owner.fragment.mContext instanceof ServerConfigActivity) {
            ((ServerConfigActivity) owner.fragment.mContext).finishIfConfirmed(false);
        }
    }
    
}
