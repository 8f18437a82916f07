/*
 * Moves to the letters-address step when a step listener is attached. It passes null because
 * nothing has been entered there yet and false for no reactivation.
 */
package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Switches to registering a letters address.
 */
class RegisterMobileCharacterSwitchListener implements View.OnClickListener {
    final RegisterMobileFragment fragment;

    RegisterMobileCharacterSwitchListener(RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mListener != null) {
            fragment.mListener.onNextStep(RegisterMobileFragment.URI_CHARACTER, null, false);
        }
    }
}
