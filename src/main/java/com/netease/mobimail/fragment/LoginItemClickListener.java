/*
 * Whichever suggestion is picked, this handler moves focus to the password field and opens the
 * soft keyboard there; it reads neither the position nor the id.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.util.UiUtils;

/**
 * 输入框邮箱下拉的热点列表项点击监听器
 *
 */
class LoginItemClickListener implements AdapterView.OnItemClickListener {
    final LoginFragment fragment;

    LoginItemClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        fragment.passwordInput.requestFocus();
        UiUtils.showSoftKeyboard(fragment.context, fragment.passwordInput);
    }
}
