/*
 * Handles Back for GuideActivity's progress dialog on key release only; the down event and other
 * keys return false and get the dialog's default handling.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on GuideActivity's "preparing install" dialog cancels the running partner task and closes
 * the dialog.
 */
class ProgressKeyListener implements DialogInterface.OnKeyListener {
    final GuideActivity activity;

    ProgressKeyListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (activity.bindTask != null) {
                activity.bindTask.cancel(true);
                // Nulling the field makes a repeated Back skip the cancel.
                activity.bindTask = null;
            }
            activity.showProgress(false);
            // Consuming the up event leaves hiding the dialog to showProgress.
            return true;
        }
        return false;
    }
}
