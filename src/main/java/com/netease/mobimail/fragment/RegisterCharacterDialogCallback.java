package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Closes an address step message; after an input error the name gets the keyboard again.
 */
class RegisterCharacterDialogCallback implements DialogButtonListener {
    final RegisterCharacterFragment fragment;
    final boolean isError;

    RegisterCharacterDialogCallback(RegisterCharacterFragment fragment, boolean isError) {
        this.fragment = fragment;
        this.isError = isError;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (isError) {
            fragment.showSoftInputDelay(fragment.emailEditText);
        }
    }
}
