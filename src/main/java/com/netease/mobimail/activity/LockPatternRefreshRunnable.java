/*
 * Clears the drawn pattern from the view, then calls the activity's pattern listener as if the
 * user had cleared it, which resets the display mode where that applies.
 */
package com.netease.mobimail.activity;

class LockPatternRefreshRunnable implements Runnable {
    final LockPatternActivity activity;

    LockPatternRefreshRunnable(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.patternView.clearPattern();
        this.activity.patternListener.onPatternCleared();
    }
}
