/*
 * Shows the embedded contact list once AddContactClickListener's delay ends. It makes the
 * container visible, adds a ContactListFragment on first use and preselects the contacts already
 * in the field being filled. When contactListView exists, it also slides the list in.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.netease.mobimail.R;
import com.netease.mobimail.fragment.ContactListFragment;

class ShowContactListRunnable implements Runnable {
    final AddContactClickListener parent;
    ShowContactListRunnable(AddContactClickListener addContactClickListener) { parent = addContactClickListener; }

    @Override
    public void run() {
        parent.activity.contactListContainer.setVisibility(View.VISIBLE);
        // The fragment is created once and kept in contactListFragment, so later runs reuse it and
        // only reset its selection.
        if (parent.activity.contactListFragment == null) {
            parent.activity.contactListFragment = new ContactListFragment();
            android.support.v4.app.FragmentTransaction fragmentTrans = parent.activity.getSupportFragmentManager().beginTransaction();
            fragmentTrans.add(R.id.mailcompose_contactlist_fragment, parent.activity.contactListFragment);
            fragmentTrans.commit();
        }
        // Preselecting the current contacts keeps them in the field after
        // ContactListAnimationListener clears it and re-adds the selection.
        parent.activity.contactListFragment.setSelection(parent.activity.pickingInput.getContactItemList(), true);
        if (parent.activity.contactListView != null) {
            Animation enterAnimation = AnimationUtils.loadAnimation(parent.activity, R.anim.slide_in_right);
            parent.activity.contactListView.startAnimation(enterAnimation);
        }
    }
}
