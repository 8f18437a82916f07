/*
 * Click handler that calls showInfo on the owning contact detail fragment's activity; the clicked
 * view is ignored.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final ContactDetailFragment owner;

    FooterClickListener(ContactDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.showInfo();
    }
}
