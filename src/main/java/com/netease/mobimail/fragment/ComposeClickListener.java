/*
 * Opens the compose screen with the app's activity transition and records "op-compose", but only
 * while no tip popup is showing for the activity.
 */
package com.netease.mobimail.fragment;

import android.content.Intent;
import android.view.View;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.module.guide.TipPopup;

class ComposeClickListener implements View.OnClickListener{

    final MailCenterListFragment fragment;

    ComposeClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // While a tip popup is showing, the click is ignored and no count is recorded.
        if(!TipPopup.getInstance().isShowing(fragment.activity)){
            // The intent is built from getActivity(), while the transition uses the fragment's
            // activity field.
            Intent intent = new Intent(fragment.getActivity(),MailComposeActivity.class);
            UICommand.startActivityWithTransition(fragment.activity,intent);
            //record
            StatisticsManager.getInstance().recordCount(
                    "op-compose", 1, new Object[0]);
        }
    }
    
};
