/*
 * Gives the stored field the focus and then opens the keyboard for it.
 */
package com.netease.mobimail.fragment;

import android.widget.EditText;

import com.netease.mobimail.util.UiUtils;

/**
 * Gives the name field the focus and the keyboard.
 */
class RegisterCharacterSoftInputTask implements Runnable {
    final RegisterCharacterFragment fragment;
    final EditText editText;

    RegisterCharacterSoftInputTask(RegisterCharacterFragment fragment, EditText editText) {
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
