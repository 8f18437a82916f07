/*
 * Dismisses the terms dialog and turns the page's controls back on, which SmsNextClickListener
 * turns off before it tries to register.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Closes the accept-the-terms message.
 */
class SmsAgreementCancelCallback implements DialogButtonListener {
    final RegisterSMSFragment fragment;

    SmsAgreementCancelCallback(RegisterSMSFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.changeUIOperateStatus(true);
    }
}
