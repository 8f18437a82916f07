/*
 * Dialog button listener whose only action is to dismiss the dialog.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Closes a password step message.
 */
class DialogOkCallback implements DialogButtonListener {
    final RegisterPasswordFragment fragment;

    DialogOkCallback(RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        // The fragment's fields, focus and keyboard are left untouched.
        dialog.dismiss();
    }
}
