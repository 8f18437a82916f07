/*
 * Count-down used by RefreshTimer. On finishing, it marks the timer timed out, increases the
 * launch count, resets the last time to 0 and refreshes the list's adapter. Ticks do nothing.
 */
package com.netease.mobimail.module.maillist;

import android.os.CountDownTimer;

import com.netease.mobimail.command.UICommand;

//refresh time out
class RefreshCountDownTimer extends CountDownTimer {

    RefreshCountDownTimer(RefreshTimer refreshTimer,
            long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.refreshTimer = refreshTimer;
    }
    RefreshTimer refreshTimer;

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // timedOut is set first, so refreshAdapter already sees isTimedOut() as true.
        refreshTimer.timedOut = true;
        UICommand.increaseLaunchCount();
        refreshTimer.setLastTime(0L);
        refreshTimer.listView.refreshAdapter();
    }
}
