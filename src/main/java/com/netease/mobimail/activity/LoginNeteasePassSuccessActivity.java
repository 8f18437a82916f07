/*
 * Shows the login success screen and sets an empty title on the titleBar inherited from
 * BaseActivity.
 */
package com.netease.mobimail.activity;

import android.os.Bundle;

import com.netease.mobimail.R;

public class LoginNeteasePassSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_netease_pass_login_success);
        this.titleBar.setTitle("");
    }
}
