/*
 * Applies a multi-select action to the mail list, using action code 3, and records the
 * "op-mark-star-multi" count.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.module.stat.StatisticsManager;

import java.util.ArrayList;

class StarMultiClickListener implements View.OnClickListener {
    final MailCenterListFragment fragment;

    StarMultiClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A fresh empty list is passed on each click.
        ArrayList<Long> list = new ArrayList<Long>();
        fragment.getMailListView().setItemsChecked(3, list, false, true);
        //record
        StatisticsManager.getInstance().recordCount(
                "op-mark-star-multi", 1, new Object[0]);
    }
}
