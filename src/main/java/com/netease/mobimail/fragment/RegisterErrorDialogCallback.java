/*
 * Dismisses the error dialog and gives the keyboard back to the first password field so the user
 * can type the password again.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Closes the message on a refused registration.
 */
class RegisterErrorDialogCallback implements DialogButtonListener {
    final RegisterPasswordFragment fragment;
    final String message;

    RegisterErrorDialogCallback(RegisterPasswordFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.showSoftInputDelay(fragment.mEdtPasswordFst);
    }
}
