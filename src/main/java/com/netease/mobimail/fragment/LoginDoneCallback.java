/*
 * Completion callback for the fallback login that LoginResultCallback starts again; its only job
 * is to hide the fragment's loading indicator.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.listener.ResultCallback;

class LoginDoneCallback implements ResultCallback {
    final LoginResultCallback parent;

    LoginDoneCallback(LoginResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onEvent(Object result) {
        parent.fragment.showLoading(false);
    }
}
