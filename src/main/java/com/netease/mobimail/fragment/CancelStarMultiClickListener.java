/*
 * Applies a multi-select action to the mail list, using action code 2, and records the
 * "op-cancel-star-multi" count.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.module.stat.StatisticsManager;

import java.util.ArrayList;

class CancelStarMultiClickListener implements View.OnClickListener{

    final MailCenterListFragment fragment;

    CancelStarMultiClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A new empty list is passed on each click, so no state carries over between clicks.
        ArrayList<Long> list = new ArrayList<Long>();
        // The listeners of this family differ only in the first argument and in the count name
        // they record.
        fragment.getMailListView().setItemsChecked(2, list, false, true);
        //record
        StatisticsManager.getInstance().recordCount(
                "op-cancel-star-multi", 1, new Object[0]);
    }
};
