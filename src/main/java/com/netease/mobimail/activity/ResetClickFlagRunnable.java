/*
 * Clears LockPatternActivity's pendingFinish flag after the debounce delay, so the next footer
 * click starts authentication again.
 */
package com.netease.mobimail.activity;

class ResetClickFlagRunnable implements Runnable {
    final LockPatternDebounceClickListener listener;

    ResetClickFlagRunnable(LockPatternDebounceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.pendingFinish = false;
    }
}
