package com.netease.mobimail.fragment;

import android.view.View;

class ListOpsClickListener implements View.OnClickListener {

    final ContactDetailFragment owner;
    
    ListOpsClickListener(ContactDetailFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        // Opens the edit page, where a new contact is saved.
        owner.activity.showInfo();
    }

}
