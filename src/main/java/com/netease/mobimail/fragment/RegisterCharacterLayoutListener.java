package com.netease.mobimail.fragment;

import android.view.ViewTreeObserver;

/**
 * Builds the domain list once the domain view has its width.
 */
class RegisterCharacterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RegisterCharacterFragment fragment;

    RegisterCharacterLayoutListener(RegisterCharacterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.domainPopupMenu == null && fragment.domainTextView.getWidth() > 0) {
            fragment.createDomainPopupMenu();
        }
    }
}
