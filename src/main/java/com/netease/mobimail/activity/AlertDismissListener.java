/*
 * Dialog button handler for the alert shown from the registration page; a click only dismisses the
 * dialog and never touches the stored AlertRunnable.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class AlertDismissListener implements DialogButtonListener {
    final AlertRunnable alertRunnable;

    AlertDismissListener(AlertRunnable alertRunnable) {
        this.alertRunnable = alertRunnable;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
