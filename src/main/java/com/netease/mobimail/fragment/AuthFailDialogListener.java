/*
 * Button handler for the login auth-failure dialog: closes it through UiUtils.dismissDialog rather
 * than the passed dialog, moves the cursor to the end of the password field, and refocuses that
 * field after 100 ms.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.DialogButtonListener;

class AuthFailDialogListener implements DialogButtonListener {
    final LoginResultCallback parent;

    AuthFailDialogListener(LoginResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        UiUtils.dismissDialog();
        parent.fragment.passwordInput.setSelection(parent.fragment.passwordInput.length());
        parent.fragment.requestFocusDelayed(parent.fragment.passwordInput, 100);
    }
}
