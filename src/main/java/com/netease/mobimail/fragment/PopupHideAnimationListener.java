package com.netease.mobimail.fragment;

import android.view.animation.Animation;

/**
 * Closes the account pop-up of the folder pane once its slide-up animation has ended. The dismiss
 * is posted so the window does not go away while the animation is still drawing.
 */
class PopupHideAnimationListener implements Animation.AnimationListener {

    final MailFolderFragment fragment;

    PopupHideAnimationListener(MailFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.popupContent.post(new DismissPopupRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
