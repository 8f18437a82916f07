/*
 * Dialog button listener that accepts the terms: it closes the dialog, checks the fragment's
 * agreement box, then calls the fragment's next().
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * "Accept and go on": accepts the terms and goes on.
 */
class AgreementAcceptCallback implements DialogButtonListener {
    final RegisterPasswordFragment fragment;

    AgreementAcceptCallback(RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The box is checked before next() runs, so that step sees the agreement already set.
        fragment.mCBAgreement.setChecked(true);
        fragment.next();
    }
}
