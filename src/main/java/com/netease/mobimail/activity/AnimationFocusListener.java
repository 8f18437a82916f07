/*
 * When the animation it listens to ends, returns focus to the address field being filled,
 * refreshes the send state and marks the draft as needing a save, then hides the contact list
 * container.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.view.animation.Animation;

class AnimationFocusListener implements Animation.AnimationListener {
    final MailComposeActivity activity;

    AnimationFocusListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.pickingInput != null) {
            activity.pickingInput.requestFocus();
            activity.refreshSendState();
            // This listener only ever sets the flag to true; it never clears it.
            if (!activity.draftNeedsSaving) {
                activity.draftNeedsSaving = true;
            }
        }
        if (activity.contactListContainer != null) {
            activity.contactListContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
