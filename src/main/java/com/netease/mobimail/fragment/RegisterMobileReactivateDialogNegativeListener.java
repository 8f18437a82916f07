/*
 * Only dismisses the confirmation. The held fragment is not used, so nothing about the number's
 * mailbox changes and the step stays open.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Cancels activating the number's mailbox again.
 */
class RegisterMobileReactivateDialogNegativeListener implements DialogButtonListener {
    final RegisterMobileFragment fragment;

    RegisterMobileReactivateDialogNegativeListener(RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
