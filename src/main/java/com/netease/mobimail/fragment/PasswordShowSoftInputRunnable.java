/*
 * Runnable that gives the given field the focus and opens the soft keyboard on it.
 */
package com.netease.mobimail.fragment;

import android.widget.EditText;

import com.netease.mobimail.util.UiUtils;

/**
 * Gives a password field the focus and the keyboard.
 */
class PasswordShowSoftInputRunnable implements Runnable {
    final RegisterPasswordFragment fragment;
    final EditText editText;

    PasswordShowSoftInputRunnable(RegisterPasswordFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void run() {
        // If the fragment is no longer added when this runs, nothing happens, so the keyboard
        // never opens for a view that is gone.
        if (fragment.isAdded()) {
            editText.requestFocus();
            UiUtils.showSoftKeyboard(editText.getContext(), editText);
        }
    }
}
