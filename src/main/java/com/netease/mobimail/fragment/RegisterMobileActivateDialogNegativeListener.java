/*
 * Only dismisses the dialog. The held fragment is not used, so the mobile number step stays as it
 * was.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Closes the number-has-a-mailbox message.
 */
class RegisterMobileActivateDialogNegativeListener implements DialogButtonListener {
    final RegisterMobileFragment fragment;

    RegisterMobileActivateDialogNegativeListener(RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
