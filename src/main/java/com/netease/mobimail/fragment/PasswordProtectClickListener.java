/*
 * If UICommand reports the app as locked, it calls switchPage with 0, 8 and "密码保护". Otherwise it
 * starts setting a lock pattern first.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.view.View;

import com.netease.mobimail.command.UICommand;

class PasswordProtectClickListener implements View.OnClickListener {

    final PrefMainFragment fragment;

    PasswordProtectClickListener(PrefMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {
        if (UICommand.isAppLocked((Context) fragment.mActivity)) {
            fragment.mActivity.switchPage(0, 8, "密码保护");
        } else {
            UICommand.startSetLockPattern(fragment.mActivity);
        }
    }
}
