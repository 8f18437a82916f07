/*
 * Dialog button handler that finishes RegisterActivity; unlike DismissAndMarkListener it neither
 * dismisses the dialog nor sets shouldConfirmQuit.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class FinishOnConfirmListener implements DialogButtonListener {
    final RegisterActivity activity;

    FinishOnConfirmListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
