/*
 * Forwards a compose intent to MailComposeActivity. When more than one account exists, it first
 * shows an account list with a footer and waits for a pick; LaunchComposeItemClickListener gets
 * this activity to act on it. With one account or none, it forwards right away. Both paths end in
 * startCompose, which finishes this activity.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.AccountListAdapter;
import com.netease.mobimail.command.UICommand;

/**
 * Forwards compose intents, asking for an account first when there are several.
 */
public class LaunchComposeActivity extends LockableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int n = UICommand.getAllAccounts().size();
        // Zero or one account skips the picker and goes straight to compose.
        if (n > 1) {
            setContentView(R.layout.launch_compose);
            initAccountList();
        }
        else {
            startCompose(true);
        }
    }

    private void initAccountList() {
        ListView list = (ListView) findViewById(R.id.account_list);
        list.setAdapter(new AccountListAdapter(this));
        list.setOnItemClickListener(new LaunchComposeItemClickListener(this));
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.launch_account_list_footer, null);
        list.addFooterView(footer);
    }

    final void startCompose(boolean noAccounts) {
        Intent intent = getIntent();
        // The incoming intent is reused with only its target class changed, so its action, data
        // and extras reach the composer unchanged.
        intent.setClass(this, MailComposeActivity.class);
        if (noAccounts) {
            // A true argument starts the composer plainly; false starts it with the app's
            // transition.
            startActivity(intent);
        }
        else {
            UICommand.startActivityWithTransition(this, intent);
        }
        finish();
    }
}
