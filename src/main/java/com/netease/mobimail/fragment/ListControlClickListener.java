/*
 * Leaves select mode on the mail list when the control is clicked.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class ListControlClickListener implements View.OnClickListener{
    final MailCenterListFragment fragment;

    ListControlClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Nothing else is reset here.
        fragment.getMailListView().exitSelectMode();
        
    }
};
