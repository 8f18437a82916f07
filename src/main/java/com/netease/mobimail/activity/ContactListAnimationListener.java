/*
 * When the animation it listens to ends, replaces the addresses in the field being filled with the
 * contacts selected in the embedded contact list. It then refocuses that field and hides the list
 * container.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.view.animation.Animation;

class ContactListAnimationListener implements Animation.AnimationListener {
    final MailComposeActivity activity;

    ContactListAnimationListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.pickingInput != null && activity.contactListFragment != null) {
            // Clearing first makes the selection replace the field's addresses rather than add to
            // them, so contacts deselected in the list drop out.
            activity.pickingInput.clearAddresses();
            activity.pickingInput.addContacts(activity.contactListFragment.getSelectedList());
            activity.pickingInput.requestFocus();
        }
        if (activity.contactListContainer != null) {
            activity.contactListContainer.setVisibility(View.GONE);
        }
    }
}
