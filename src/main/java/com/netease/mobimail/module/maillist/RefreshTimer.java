/*
 * Wraps a single five-second count-down for the mail list. When it finishes, RefreshCountDownTimer
 * sets timedOut, zeroes lastTime and refreshes the list.
 */
package com.netease.mobimail.module.maillist;

import android.os.CountDownTimer;

public class RefreshTimer {

    public RefreshTimer(MailListView listView) {
        timedOut = false;
        this.listView = listView;
        // Duration and tick interval are both 5000 ms.
        timer = new RefreshCountDownTimer(this, 5000L, 5000L);
    }
    MailListView listView;
    private CountDownTimer timer;
    /**
     * A boxed Long that is null until setLastTime is called; the count-down's finish sets it to 0.
     */
    private Long lastTime;
    /**
     * Package-visible so RefreshCountDownTimer can set it on finishing.
     */
    boolean timedOut = false;

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

    public void start() {
        if (timer != null) {
            timer.start();
        }
    }

    public boolean isTimedOut() {
        return timedOut;
    }
}
