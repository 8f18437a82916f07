/*
 * Footer click handler that starts password authentication with the flag true and then ignores
 * further clicks: pendingFinish blocks repeats until ResetClickFlagRunnable, posted on the footer
 * button for 2000 ms later, clears it.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class LockPatternDebounceClickListener implements View.OnClickListener {
    final LockPatternActivity activity;

    LockPatternDebounceClickListener(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(!this.activity.pendingFinish) {
            UICommand.startPasswordAuth(this.activity, true);
            this.activity.pendingFinish = true;
            this.activity.footerButton.postDelayed(new ResetClickFlagRunnable(this), 2000);
        }
    }
}
