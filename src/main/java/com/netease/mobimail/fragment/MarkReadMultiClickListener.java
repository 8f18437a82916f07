/*
 * Applies a multi-select action to the mail list, using action code 1, then turns multi-select
 * mode off with all flags false, and records the "op-mark-read-multi" count.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.module.stat.StatisticsManager;

import java.util.ArrayList;

class MarkReadMultiClickListener implements View.OnClickListener{

    final MailCenterListFragment fragment;

    MarkReadMultiClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ArrayList<Long> list = new ArrayList<Long>();
        // Runs before the mode is reset, so it acts on the current selection.
        fragment.getMailListView().setItemsChecked(1, list, false, true);

        // This is the only listener of this family that resets the mode itself.
        fragment.setMultiSelectMode(false, false, false, false, false);

        //record
        StatisticsManager.getInstance().recordCount(
                "op-mark-read-multi", 1, new Object[0]);
    }
    
};
