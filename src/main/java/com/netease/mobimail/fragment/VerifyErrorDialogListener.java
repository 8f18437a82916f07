/*
 * Button handler for the password-verify failure dialog. It closes the dialog through UiUtils,
 * focuses the password field with the cursor at its end, and posts KeyboardShowRunnable on that
 * field.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.DialogButtonListener;

class VerifyErrorDialogListener implements DialogButtonListener {
    final LoginVerifyCallback parent;

    VerifyErrorDialogListener(LoginVerifyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        UiUtils.dismissDialog();
        parent.parent.fragment.passwordInput.requestFocus();
        parent.parent.fragment.passwordInput.setSelection(parent.parent.fragment.passwordInput.length());
        // Focus is set at once, but the keyboard waits 1000 ms, longer than the 100 ms used by the
        // login dialog handlers.
        parent.parent.fragment.passwordInput.postDelayed(new KeyboardShowRunnable(this), 1000);
    }
}
