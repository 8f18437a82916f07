/*
 * Reads GmailAuthActivity's authSession only when the dialog is cancelled, not when the listener
 * is built.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

/**
 * Cancelling GmailAuthActivity's "verifying" dialog stops the running sign-in session.
 */
class VerifyCancelListener implements DialogInterface.OnCancelListener {
    final GmailAuthActivity activity;

    VerifyCancelListener(GmailAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel before any session exists does nothing.
        if (activity.authSession != null) {
            activity.authSession.cancel();
        }
    }
}
