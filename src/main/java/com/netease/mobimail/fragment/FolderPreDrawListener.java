/*
 * Pre-draw hook that trims the account list whenever it would overflow the pop-up; returning true
 * lets each draw pass proceed.
 */
package com.netease.mobimail.fragment;

import android.view.ViewTreeObserver;

class FolderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final MailFolderFragment fragment;
    
    FolderPreDrawListener(MailFolderFragment f) {
        this.fragment = f;
    }
    @Override
    public boolean onPreDraw() {
        fragment.adjustAccountListHeight();
        return true;
    }

}
