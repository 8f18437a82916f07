/*
 * Click handler on the pop-up's mask view; a tap there hides the account pop-up with its slide-up
 * animation.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class HideAccountListClickListener implements View.OnClickListener {

    final MailFolderFragment fragment;
    
    HideAccountListClickListener(MailFolderFragment f) {
        fragment = f;
    }
    @Override
    public void onClick(View arg0) {
        fragment.hideAccountPopup();
    }

}
