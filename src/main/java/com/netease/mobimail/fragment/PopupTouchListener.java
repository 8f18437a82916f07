/*
 * Touch interceptor for the account pop-up. An outside touch is always consumed and hides the
 * pop-up with animation unless it falls on the top account bar; other events return false and are
 * handled normally.
 */
package com.netease.mobimail.fragment;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {

    final MailFolderFragment fragment;
    
    PopupTouchListener(MailFolderFragment f) {
        this.fragment = f;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            if (!MailFolderFragment.touchInsideTopLayout(fragment, event)) {
                fragment.hideAccountPopup();
            }
            return true;
        }

        return false;
    }

}
