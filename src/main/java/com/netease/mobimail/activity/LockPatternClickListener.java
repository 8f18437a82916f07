/*
 * Click handler that finishes LockPatternActivity with result 5 through finishWithResult, whatever
 * view was clicked.
 */
package com.netease.mobimail.activity;

import android.view.View;

class LockPatternClickListener implements View.OnClickListener {
    final LockPatternActivity activity;

    LockPatternClickListener(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finishWithResult(5);
    }
}
