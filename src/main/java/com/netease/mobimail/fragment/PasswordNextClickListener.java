/*
 * Click listener for the Next button of the password step. All checking and moving on is left to
 * checkAndNext.
 */
package com.netease.mobimail.fragment;

import android.view.View;

/**
 * Next on the password step.
 */
class PasswordNextClickListener implements View.OnClickListener {
    final RegisterPasswordFragment fragment;

    PasswordNextClickListener(RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.checkAndNext();
    }
}
