/*
 * Receives a loaded contact card and opens the edit fragment with it, unless the activity is
 * already finishing.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.listener.ResultCallback;

class ContactViewLoadCallback implements ResultCallback {
    final ContactViewActivity activity;

    ContactViewLoadCallback(ContactViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Object obj) {
        // Late results after finishing are dropped, so no fragment is shown on a closing activity.
        if (activity.isFinishing()) {
            return;
        }

        activity.contact = (ContactCard) obj;
        activity.showEditFragment();
    }
}
