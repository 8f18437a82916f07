package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Closes a mobile number step message; after an input error the number gets the keyboard again.
 */
class RegisterMobileDialogCallback implements DialogButtonListener {
    final RegisterMobileFragment fragment;
    final boolean isError;

    RegisterMobileDialogCallback(RegisterMobileFragment fragment, boolean isError) {
        this.fragment = fragment;
        this.isError = isError;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (isError) {
            fragment.showSoftInputDelay(fragment.mobileEditText);
        }
    }
}
