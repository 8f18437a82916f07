/*
 * Dismisses the terms dialog, ticks the agreement box and then registers with the code that was
 * captured when the dialog was built.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * "Accept and go on": accepts the terms and registers with the code.
 */
class SmsAgreementAcceptCallback implements DialogButtonListener {
    final RegisterSMSFragment fragment;
    final String code;

    SmsAgreementAcceptCallback(RegisterSMSFragment fragment, String code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Ticked before registering, so the box matches the terms the user just accepted.
        fragment.agreeCheckBox.setChecked(true);
        fragment.registerNumberMail(code);
    }
}
