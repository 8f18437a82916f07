/*
 * Sends a tap on Next to the same next() that the keyboard action calls.
 */
package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Next on the address step.
 */
class RegisterCharacterNextClickListener implements View.OnClickListener {
    final RegisterCharacterFragment fragment;

    RegisterCharacterNextClickListener(RegisterCharacterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.next();
    }
}
