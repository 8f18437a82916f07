/*
 * A countdown whose only effect is clearing TipPopup.timer when it finishes, which lets
 * TipClickListener start accepting taps.
 */
package com.netease.mobimail.module.guide;

import android.os.CountDownTimer;

class TipTimer extends CountDownTimer {
    final TipPopup outer;

    TipTimer(TipPopup popup, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        outer = popup;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        outer.timer = null;
    }
}
