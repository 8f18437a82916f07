/*
 * Dialog button handler for RegisterActivity that dismisses the dialog and sets shouldConfirmQuit,
 * the flag ToastRunnable checks before it shows any toast from the page.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class DismissAndMarkListener implements DialogButtonListener {
    final RegisterActivity activity;

    DismissAndMarkListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.shouldConfirmQuit = true;
    }
}
