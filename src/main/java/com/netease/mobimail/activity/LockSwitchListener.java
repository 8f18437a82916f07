package com.netease.mobimail.activity;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.SwitchStateListener;

/**
 * The lock switch of PrefLockActivity. The switch shows the app-lock state, so a toggle stores
 * the new switch state.
 */
class LockSwitchListener implements SwitchStateListener {
    final PrefLockActivity activity;

    LockSwitchListener(PrefLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(boolean checked) {
        UICommand.setAutoSaveFlag(activity, checked);
    }
}
