package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Closes the message on a refused password and puts the keyboard on it again.
 */
class PasswordMismatchDialogCallback implements DialogButtonListener {
    final RegisterPasswordFragment fragment;
    final String message;

    PasswordMismatchDialogCallback(RegisterPasswordFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.mEdtPasswordFst.selectAll();
        fragment.showSoftInputDelay(fragment.mEdtPasswordFst);
    }
}
