/*
 * Deferred call that starts password authentication from LockPatternActivity with the flag false,
 * unlike the debounced footer click, which passes true.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.UICommand;

class LockPatternClearRunnable implements Runnable {
    final LockPatternActivity activity;

    LockPatternClearRunnable(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UICommand.startPasswordAuth(this.activity, false);
    }
}
