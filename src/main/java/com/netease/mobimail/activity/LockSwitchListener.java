package com.netease.mobimail.activity;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.SwitchStateListener;

/**
 * The lock switch of PrefLockActivity. The switch shows the inverse of the app-lock state, so a
 * toggle stores the inverse of the new switch state.
 */
class LockSwitchListener implements SwitchStateListener {
    final PrefLockActivity activity;

    LockSwitchListener(PrefLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(boolean checked) {
        UICommand.setAutoSaveFlag(activity, !checked);
    }
}
