/*
 * Applies a multi-select action to the mail list, using action code 4; no count is recorded.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import java.util.ArrayList;

class MultiActionClickListener implements View.OnClickListener{
    final MailCenterListFragment fragment;

    MultiActionClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A fresh empty list is passed on each click.
        ArrayList<Long> list = new ArrayList<Long>();
        fragment.getMailListView().setItemsChecked(4, list, false, true);
    }
    
};
