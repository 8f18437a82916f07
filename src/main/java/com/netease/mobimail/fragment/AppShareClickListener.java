/*
 * Click handler that holds only the settings fragment reference and passes that fragment's
 * activity to UICommand.showExitConfirm on each click.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class AppShareClickListener implements View.OnClickListener {
    final PrefMainFragment fragment;

    AppShareClickListener(PrefMainFragment f) { this.fragment = f; } 

    @Override
    public void onClick(View arg0) {
        UICommand.showExitConfirm(fragment.mActivity);
    }

}
