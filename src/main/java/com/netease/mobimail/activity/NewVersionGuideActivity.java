/*
 * Shows a guide screen with a start button and an add-account button; the add button is hidden
 * once five or more accounts exist.
 */
package com.netease.mobimail.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;

public class NewVersionGuideActivity extends LockableActivity {
    Button okButton;
    Button addButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_add_external_account);
        initViews();
    }

    private void initViews() {
        okButton = (Button) findViewById(R.id.btn_ok);
        addButton = (Button) findViewById(R.id.btn_add);
        okButton.setOnClickListener(new NewVersionStartClickListener(this));
        addButton.setOnClickListener(new NewVersionAddAccountClickListener(this));
        // The count comes from UICommand.getAllAccounts(); at 5 or more, the add option is
        // removed.
        if(UICommand.getAllAccounts().size() >= 5) {
            addButton.setVisibility(View.GONE);
        }
    }
}
