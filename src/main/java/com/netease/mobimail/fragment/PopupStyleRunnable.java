/*
 * Runs 500 ms after hidePopupWithDelay to restore the pop-up animation style; it is skipped if the
 * window has been set to null meanwhile.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.R;

class PopupStyleRunnable implements Runnable {

    final MailFolderFragment fragment;
    
    PopupStyleRunnable(MailFolderFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        if (fragment.popupWindow != null) {
            fragment.popupWindow.setAnimationStyle(R.style.PopupAnimation);
        }
    }

}
