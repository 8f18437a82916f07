/*
 * Sends a tap on Next to the same next() that the keyboard action calls.
 */
package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Next on the mobile number step.
 */
class RegisterMobileNextClickListener implements View.OnClickListener {
    final RegisterMobileFragment fragment;

    RegisterMobileNextClickListener(RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.next();
    }
}
