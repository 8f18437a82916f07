/*
 * Shows the re-authentication dialog again each time it is dismissed, so the prompt keeps coming
 * back.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

class ReAuthDismissListener implements DialogInterface.OnDismissListener {
    final ReAuthActivity activity;

    ReAuthDismissListener(ReAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.showDialog();
    }
}
