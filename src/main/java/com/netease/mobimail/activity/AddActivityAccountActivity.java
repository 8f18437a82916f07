/*
 * Shows a hint and a button, and the button opens ChooseDomainActivity and closes this screen with
 * a transition.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;

public class AddActivityAccountActivity extends BaseActivity implements View.OnClickListener {

    private Button addAccountButton;
    private View addAccountHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_multi_account);
        actionBar.setTitle(getString(R.string.add_multi_account));
        addAccountButton = (Button) findViewById(R.id.bt_add_account);
        // The activity is its own listener, and onClick dispatches on the view id.
        addAccountButton.setOnClickListener(this);
        addAccountHint = findViewById(R.id.tv_add_account_hint);
        // No rule for hiding the hint is kept anywhere, so it is always shown.
        addAccountHint.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_add_account:
            startActivity((new Intent(this, ChooseDomainActivity.class)));
            // Finishing right after starting the next screen takes this one off the back stack, so
            // Back from the domain chooser does not return here.
            UICommand.finishWithTransition(this);
            break;
        default:
            break;
        }
    }

}
