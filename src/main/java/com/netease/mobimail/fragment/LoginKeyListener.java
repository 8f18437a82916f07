/*
 * Dialog key handler used while a login is being checked. Releasing the back key, unless the event
 * was canceled, cancels the login through the fragment and consumes the key.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 处理邮箱验证中返回键关闭对话框
 *
 */
class LoginKeyListener implements DialogInterface.OnKeyListener {
    final LoginFragment fragment;

    LoginKeyListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            fragment.cancelLogin();
            return true;
        }
        // Every other key, and the back key's press-down, is left to the dialog's default
        // handling.
        return false;
    }
}
