package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.AutoRemoveSelector;
import com.netease.mobimail.core.ActivityNavigator;
import com.netease.mobimail.model.entity.Account;
import com.netease.mobimail.util.DialogUtil;
import com.netease.mobimail.widget.PrefRichTextItem;
import com.netease.mobimail.widget.PrefSwitchButtonItem;

public class PrefDeletedMailsConfigActivity extends BaseActivity2 {

    Account account;
    private PrefRichTextItem autoRemoveItem;
    private PrefSwitchButtonItem serverSyncItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_deleted_mails);

        String accountId = getIntent().getStringExtra(a.auu.a_2.c(""));
        account = ActivityNavigator.getAccount(accountId);

        actionBar.setTitle(R.string.pref_account_config_deleted_mails);

        autoRemoveItem = (PrefRichTextItem) findViewById(R.id.auto_delete_item);
        serverSyncItem = (PrefSwitchButtonItem) findViewById(R.id.server_sync_item);

        autoRemoveItem.setTitle(getString(R.string.pref_deleted_mails_auto_remove));
        serverSyncItem.setSwitchState(account.isServerSyncEnabled());

        serverSyncItem.setSwitchListener(new ResendCodeClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSummary();
    }

    final void refreshSummary() {
        if (account != null) {
            int days = account.getAutoRemoveDays();

            if (days <= 0) {
                autoRemoveItem.setSummary(getString(R.string.pref_deleted_mails_never));
            } else if (days == 1) {
                autoRemoveItem.setSummary(getString(R.string.pref_deleted_mails_1));
            } else if (days == 7) {
                autoRemoveItem.setSummary(getString(R.string.pref_deleted_mails_7));
            } else if (days == 30) {
                autoRemoveItem.setSummary(getString(R.string.pref_deleted_mails_30));
            }
        }
    }

    public static void launch(Activity launcher, String accountId) {
        Intent i = new Intent(launcher, PrefDeletedMailsConfigActivity.class);
        i.putExtra(a.auu.a_2.c(""), accountId);
        ActivityNavigator.openActivity(launcher, i);
    }

    public void autoRemove(View v) {
        AutoRemoveSelector selector = new AutoRemoveSelector(this, account);
        DialogUtil.showListDialog(this, getString(R.string.pref_deleted_mails_auto_remove), selector,
                new SmsNextClickListener(this, selector));
    }

}
