/*
 * Drives the resend label. Each tick shows the label with the whole seconds left, and the end
 * enables the view and restores the plain label.
 */
package com.netease.mobimail.fragment;

import android.os.CountDownTimer;

import com.netease.mobimail.R;

/**
 * Counts down until the code may be sent again.
 */
class ResendCountDownTimer extends CountDownTimer {
    final RegisterSMSFragment fragment;

    ResendCountDownTimer(RegisterSMSFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59500 ms left shows as (59).
        fragment.mTVResend.setText(fragment.mTVResend.getContext().getString(R.string.register_resend_msg_verify_code)
                + " (" + millisUntilFinished / 1000 + ")");
    }

    @Override
    public void onFinish() {
        fragment.mTVResend.setEnabled(true);
        fragment.mTVResend.setText(R.string.register_resend_msg_verify_code);
    }
}
