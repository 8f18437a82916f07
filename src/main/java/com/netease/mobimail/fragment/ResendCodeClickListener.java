/*
 * Asks the code fragment to fetch a new text message code each time the view is tapped.
 */
package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Asks for the text message code again.
 */
class ResendCodeClickListener implements View.OnClickListener {
    final RegisterSMSFragment fragment;

    ResendCodeClickListener(RegisterSMSFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.fetchVerifyCode();
    }
}
