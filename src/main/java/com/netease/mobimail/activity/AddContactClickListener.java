/*
 * Handles clicks on the add-recipient button inside a compose address field. It remembers which
 * field is being filled and counts the event. On large screens it shows the embedded contact list
 * after a delay; otherwise it starts ContactListActivity with the field's current addresses.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.MailComposeAddressInputView;

class AddContactClickListener implements View.OnClickListener {
    final MailComposeActivity activity;

    AddContactClickListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view that shares this listener are ignored.
        if (v.getId() != R.id.mailcompose_btn_add) {
            return;
        }
        // The button's parent is taken as the address field; the animation listeners later read
        // pickingInput to fill and refocus it.
        activity.pickingInput = (MailComposeAddressInputView) v.getParent();
        StatisticsManager.getInstance().recordCount("op-select-contacts", 1, new Object[0]);
        if (UiUtils.isLargeScreen(activity)) {
            UiUtils.hideSoftKeyboard(activity, activity.pickingInput);
            // ShowContactListRunnable runs 500 ms after the keyboard is hidden, and the return
            // skips the full-screen contact list.
            activity.handler.postDelayed(new ShowContactListRunnable(this), 500);
            return;
        }
        ContactListActivity.start(activity, MailAddress.joinAddresses(activity.pickingInput.getAddressList()), 1);
    }
}
