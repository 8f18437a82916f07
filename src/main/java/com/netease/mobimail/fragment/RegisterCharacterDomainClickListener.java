/*
 * Opens the domain popup under the domain text, building the popup first if it does not exist yet.
 */
package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Opens the list of mail domains.
 */
class RegisterCharacterDomainClickListener implements View.OnClickListener {
    final RegisterCharacterFragment fragment;

    RegisterCharacterDomainClickListener(RegisterCharacterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Lazy creation covers a click that arrives before the popup has been built.
        if (fragment.domainPopupMenu == null) {
            fragment.createDomainPopupMenu();
        }
        fragment.domainPopupMenu.show(fragment.domainTextView, 0, 0);
    }
}
