package com.netease.mobimail.activity;

/**
 * Enters the mailbox from GuideActivity on its own when the page was opened with auto-enter and
 * the user has not entered by hand meanwhile.
 */
class DelayedEnterRunnable implements Runnable {
    final GuideActivity activity;

    DelayedEnterRunnable(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.autoEnter && !activity.isFinishing()) {
            activity.enterMailBox(null);
        }
    }
}
