package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Cancel on GmailAuthActivity's sign-in error: the dialog closes and so does the page, leaving
 * the caller's result cancelled.
 */
class AuthDialogCancelListener implements DialogButtonListener {
    final GmailAuthActivity activity;

    AuthDialogCancelListener(GmailAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
