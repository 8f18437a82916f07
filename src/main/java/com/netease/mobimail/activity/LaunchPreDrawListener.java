/*
 * Pre-draw hook for LaunchActivity: before a frame it adjusts the layout and the logo padding for
 * the current orientation, then posts RemovePreDrawListenerRunnable to unregister it. Returning
 * true lets the frame draw.
 */
package com.netease.mobimail.activity;

import android.view.ViewTreeObserver;

class LaunchPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final LaunchActivity activity;

    LaunchPreDrawListener(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {

        this.activity.adjustLayout();
        this.activity.applyLogoPadding(this.activity.getResources().getConfiguration().orientation);
        this.activity.handler.post(new RemovePreDrawListenerRunnable(this));
        return true;
    }
}
