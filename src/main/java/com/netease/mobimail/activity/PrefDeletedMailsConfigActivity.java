/*
 * Configures how an account's deleted mail is handled, with a switch for server sync and a row
 * showing the auto-remove period. onCreate binds the views and the switch listener. refreshSummary
 * runs on every resume and turns SyncUtils.getAutoRemoveDays into the row's subtitle. autoRemove
 * opens a list dialog whose click listener receives the same selector the dialog shows.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.AutoRemoveSelector;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.PrefDoubleLineItem;
import com.netease.mobimail.widget.PrefSwitchItem;

public class PrefDeletedMailsConfigActivity extends AccountPrefBaseActivity {

    MailAccount account;
    private PrefDoubleLineItem autoRemoveItem;
    private PrefSwitchItem serverSyncItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_deleted_mails);

        // launch stores the account name under the key read here.
        String accountId = getIntent().getStringExtra(a.auu.a_2.c(""));
        account = UICommand.getAccountByName(accountId);

        actionBar.setTitle(R.string.pref_account_config_deleted_mails);

        autoRemoveItem = (PrefDoubleLineItem) findViewById(R.id.auto_delete_item);
        serverSyncItem = (PrefSwitchItem) findViewById(R.id.server_sync_item);

        autoRemoveItem.setItemTitle(getString(R.string.pref_deleted_mails_auto_remove));
        // The switch starts from the account's stored server-sync setting.
        serverSyncItem.setSwitchState(SyncUtils.isServerSyncEnabled(account));

        serverSyncItem.setSwitchListener(new ServerSyncToggleListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSummary();
    }

    /**
     * Maps the stored days to a label: zero or a negative value reads as never, and 1, 7 and 30
     * each have their own label. Any other value, say 14, leaves the previous subtitle in place,
     * and a null account skips the update.
     */
    final void refreshSummary() {
        if (account != null) {
            int days = SyncUtils.getAutoRemoveDays(account);

            if (days <= 0) {
                autoRemoveItem.setItemSubTitle(getString(R.string.pref_deleted_mails_never));
            } else if (days == 1) {
                autoRemoveItem.setItemSubTitle(getString(R.string.pref_deleted_mails_1));
            } else if (days == 7) {
                autoRemoveItem.setItemSubTitle(getString(R.string.pref_deleted_mails_7));
            } else if (days == 30) {
                autoRemoveItem.setItemSubTitle(getString(R.string.pref_deleted_mails_30));
            }
        }
    }

    public static void launch(Activity launcher, String accountId) {
        Intent i = new Intent(launcher, PrefDeletedMailsConfigActivity.class);
        i.putExtra(a.auu.a_2.c(""), accountId);
        UICommand.startActivityWithTransition(launcher, i);
    }

    public void autoRemove(View v) {
        // One selector instance is shown in the dialog and also handed to AutoRemoveClickListener.
        AutoRemoveSelector selector = new AutoRemoveSelector(this, account);
        UiUtils.showListDialog(this, getString(R.string.pref_deleted_mails_auto_remove), selector,
                new AutoRemoveClickListener(this, selector));
    }

}
