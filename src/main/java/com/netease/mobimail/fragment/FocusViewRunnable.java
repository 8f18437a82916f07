/*
 * Delayed task that focuses the given view and then shows the soft keyboard for it, using the
 * login fragment's context.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.util.UiUtils;

class FocusViewRunnable implements Runnable {
    final LoginFragment fragment;
    final View view;

    FocusViewRunnable(LoginFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        view.requestFocus();
        UiUtils.showSoftKeyboard(fragment.context, view);
    }
}
