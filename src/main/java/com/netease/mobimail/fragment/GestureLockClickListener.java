/*
 * On click, asks UICommand to start resetting the lock pattern from the fragment's host activity.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class GestureLockClickListener implements View.OnClickListener {

    final PrefLockFragment fragment;

    GestureLockClickListener(PrefLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UICommand.startResetLockPattern(fragment.getActivity());
    }
}
