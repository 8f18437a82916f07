/*
 * On click, asks UICommand to start lock pattern verification from the fragment's host activity.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class PasswordLockClickListener implements View.OnClickListener {

    final PrefLockFragment fragment;

    PasswordLockClickListener(PrefLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UICommand.startVerifyLockPattern(fragment.getActivity());
    }
}
