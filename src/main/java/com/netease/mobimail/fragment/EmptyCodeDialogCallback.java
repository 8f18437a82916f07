package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Closes the enter-the-code message and puts the keyboard on the code.
 */
class EmptyCodeDialogCallback implements DialogButtonListener {
    final RegisterSMSFragment fragment;

    EmptyCodeDialogCallback(RegisterSMSFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.showSoftInputDelay(fragment.mInputView);
    }
}
