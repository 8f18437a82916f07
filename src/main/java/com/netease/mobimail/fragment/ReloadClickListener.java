package com.netease.mobimail.fragment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener{
    final MailCenterListFragment fragment;

    ReloadClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Leaves search mode through the fragment's mailListView field directly.
        fragment.mailListView.exitSearchMode();
    }
    
};
