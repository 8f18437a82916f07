/*
 * Applies a multi-select action to the mail list, using action code 5, and records the
 * "op-delete-multi" count.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.module.stat.StatisticsManager;

import java.util.ArrayList;

class DeleteMultiClickListener implements View.OnClickListener{

    final MailCenterListFragment fragment;

    DeleteMultiClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A fresh empty list is passed on each click.
        ArrayList<Long> list = new ArrayList<Long>();
        fragment.getMailListView().setItemsChecked(5, list, false, true);
        // record
        StatisticsManager.getInstance().recordCount(
                "op-delete-multi", 1, new Object[0]);
    }
    
}
