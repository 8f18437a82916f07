/*
 * Completion callback for the login retry started by LoginRetryRunnable; its only job is to hide
 * the login fragment's loading indicator.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.listener.ResultCallback;

class LoginRetryCallback implements ResultCallback {
    final LoginRetryRunnable parent;

    LoginRetryCallback(LoginRetryRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onEvent(Object result) {
        parent.fragment.showLoading(false);
    }
}
