/*
 * Stores the chosen domain as the address suffix, shows it in the domain text and closes the
 * popup.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Picks a mail domain from the list.
 */
class RegisterCharacterDomainItemListener implements AdapterView.OnItemClickListener {
    final RegisterCharacterFragment fragment;

    RegisterCharacterDomainItemListener(RegisterCharacterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes DOMAINS directly, so the popup's rows must follow that array's
        // order.
        fragment.emailSuffix = fragment.DOMAINS[position];
        fragment.domainTextView.setText(fragment.emailSuffix);
        fragment.domainPopupMenu.dismiss();
    }
}
