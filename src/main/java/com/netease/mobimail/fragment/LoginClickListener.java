/*
 * Login button click handler; it passes the whole login to the fragment's login().
 */
package com.netease.mobimail.fragment;

import android.view.View;

/**
 * 登录按钮点击监听器，执行登陆验证操作
 *
 */
class LoginClickListener implements View.OnClickListener {
    final LoginFragment fragment;

    LoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.login();
    }
}
