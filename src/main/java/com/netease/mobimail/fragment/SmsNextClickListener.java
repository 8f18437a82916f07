/*
 * Turns the page's controls off and then starts registration through onNext.
 */
package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Register on the code step.
 */
class SmsNextClickListener implements View.OnClickListener {
    final RegisterSMSFragment fragment;

    SmsNextClickListener(RegisterSMSFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Disabled first, so the controls are already off while onNext runs.
        fragment.changeUIOperateStatus(false);
        fragment.onNext();
    }
}
