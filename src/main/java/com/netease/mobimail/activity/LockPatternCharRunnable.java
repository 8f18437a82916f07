/*
 * Deferred call that finishes LockPatternActivity with the given pattern characters, passed
 * unchanged to finishWithPattern.
 */
package com.netease.mobimail.activity;

class LockPatternCharRunnable implements Runnable {
    final LockPatternActivity activity;

    final char[] pattern;

    LockPatternCharRunnable(LockPatternActivity activity, char[] pattern) {
        this.activity = activity;
        this.pattern = pattern;
    }

    @Override
    public void run() {
        this.activity.finishWithPattern(this.pattern);
    }
}
