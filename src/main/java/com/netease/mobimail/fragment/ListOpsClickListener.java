package com.netease.mobimail.fragment;

import android.view.View;

class ListOpsClickListener implements View.OnClickListener {

    final ContactDetailFragment owner;
    
    ListOpsClickListener(ContactDetailFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        // Any click hides the list operations of the owner's activity.
        owner.activity.hideListOps();
    }

}
