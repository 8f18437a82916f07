/*
 * Dialog button handler that closes the dialog and, after a 100 ms delay, moves focus back to the
 * login fragment's email field so the user can retype the address.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class AccountRetryDialogListener implements DialogButtonListener {
    final LoginFragment fragment;

    AccountRetryDialogListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.requestFocusDelayed(fragment.emailInput, 100);
    }
}
