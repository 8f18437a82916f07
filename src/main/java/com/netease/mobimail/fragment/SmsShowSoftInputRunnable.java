/*
 * Gives the stored code field the focus and then opens the keyboard for it.
 */
package com.netease.mobimail.fragment;

import android.widget.EditText;

import com.netease.mobimail.util.UiUtils;

/**
 * Gives the code field the focus and the keyboard.
 */
class SmsShowSoftInputRunnable implements Runnable {
    final RegisterSMSFragment fragment;
    final EditText editText;

    SmsShowSoftInputRunnable(RegisterSMSFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void run() {
        // If the fragment is no longer added when this runs, nothing happens, so a detached view
        // is never touched.
        if (fragment.isAdded()) {
            editText.requestFocus();
            UiUtils.showSoftKeyboard(editText.getContext(), editText);
        }
    }
}
