/*
 * Item click handler in LaunchComposeActivity: passes the clicked account's email to
 * UICommand.deleteAccountByName, then starts compose with false.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;

class LaunchComposeItemClickListener implements AdapterView.OnItemClickListener {
    final LaunchComposeActivity activity;

    LaunchComposeItemClickListener(LaunchComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes every adapter item is a MailAccount; any other item type fails this cast.
        MailAccount account = (MailAccount)parent.getAdapter().getItem(position);

        UICommand.deleteAccountByName(account.getEmail());
        this.activity.startCompose(false);
    }
}
