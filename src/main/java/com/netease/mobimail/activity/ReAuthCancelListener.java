/*
 * Closes the re-authentication activity when its dialog is cancelled.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

class ReAuthCancelListener implements DialogInterface.OnCancelListener {
    final ReAuthActivity activity;

    ReAuthCancelListener(ReAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
