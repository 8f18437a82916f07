package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * OK on GmailAuthActivity's sign-in error: the dialog closes and the sign-in page loads again.
 */
class AuthDialogOkListener implements DialogButtonListener {
    final GmailAuthActivity activity;

    AuthDialogOkListener(GmailAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!activity.destroyed) {
            activity.webView.reload();
        }
    }
}
