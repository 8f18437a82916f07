package com.netease.mobimail.activity;

import android.view.View;

/**
 * Hides a view of GmailAuthActivity (the background shown while the sign-in page loads) once its
 * delay has passed.
 */
class DelayedViewRunnable implements Runnable {
    final GmailAuthActivity activity;
    final View view;

    DelayedViewRunnable(GmailAuthActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        if (!activity.destroyed) {
            view.setVisibility(View.GONE);
        }
    }
}
