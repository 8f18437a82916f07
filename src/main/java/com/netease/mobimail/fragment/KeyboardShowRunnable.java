/*
 * Shows the soft keyboard for the login password field. It reaches the fragment through this
 * chain: VerifyErrorDialogListener, then LoginVerifyCallback, then LoginSubmitListener.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.util.UiUtils;

class KeyboardShowRunnable implements Runnable {
    final VerifyErrorDialogListener parent;

    KeyboardShowRunnable(VerifyErrorDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        UiUtils.showSoftKeyboard(parent.parent.parent.fragment.getActivity(), parent.parent.parent.fragment.passwordInput);
    }
}
