/*
 * Moves to the mobile-number step, but only when a step listener is attached.
 */
package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Switches to registering with a mobile number.
 */
class RegisterCharacterMobileSwitchListener implements View.OnClickListener {
    final RegisterCharacterFragment fragment;

    RegisterCharacterMobileSwitchListener(RegisterCharacterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mListener != null) {
            // null because no value exists yet, and false for no reactivation.
            fragment.mListener.onNextStep(RegisterCharacterFragment.URI_MOBILE, null, false);
        }
    }
}
