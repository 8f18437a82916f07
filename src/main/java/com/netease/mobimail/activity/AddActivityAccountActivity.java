package com.netease.mobimail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.netease.mobimail.R;
import com.netease.mobimail.common.ActivityNavigator;
import com.netease.mobimail.util.DialogUtil;

public class AddActivityAccountActivity extends BaseActivity implements View.OnClickListener {

    private Button addAccountButton;
    private View addAccountHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_multi_account);
        actionBar.setTitle(getString(R.string.add_multi_account));
        addAccountButton = (Button) findViewById(R.id.bt_add_account);
        addAccountButton.setOnClickListener(this);
        addAccountHint = findViewById(R.id.tv_add_account_hint);
        if (DialogUtil.shouldShowHint(this, true, true)) {
            addAccountHint.setVisibility(View.VISIBLE);
        } else {
            addAccountHint.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_add_account:
            startActivity((new Intent(this, ChooseDomainActivity.class)));
            ActivityNavigator.finishActivity(this);
            break;
        default:
            break;
        }
    }

}
