/*
 * Runnable that dismisses the folder fragment's account pop-up window, reached through the
 * PopupHideAnimationListener it holds.
 */
package com.netease.mobimail.fragment;

class DismissPopupRunnable implements Runnable {

    final PopupHideAnimationListener owner;
    
    DismissPopupRunnable(PopupHideAnimationListener owner) {
        this.owner = owner;
    }    
    @Override
    public void run() {
        owner.fragment.popupWindow.dismiss();
    }

}
