/*
 * Handles a tap in the sender menu list. It looks up the MailAddress at the tapped position in the
 * list it was built with and passes it to access$5500, then dismisses the menu and clears
 * senderMenu.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.db.entity.MailAddress;

import java.util.List;

class ContactPickClickListener implements AdapterView.OnItemClickListener {
    final MailComposeActivity activity;
    final List items;

    ContactPickClickListener(MailComposeActivity activity, List addressList) {
        this.activity = activity;
        items = addressList;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        MailAddress selected = (MailAddress) items.get(position);
        MailComposeActivity.access$5500(activity, selected);
        activity.senderMenu.dismiss();
        activity.senderMenu = null;
    }
}
