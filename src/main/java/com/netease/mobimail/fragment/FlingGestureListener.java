/*
 * Gesture listener that closes the mail on a fast rightward horizontal fling and marks the guide
 * as shown.
 */
package com.netease.mobimail.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.mobimail.command.UICommand;

/**
 * 滑动手势监听器
 */
class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MailReadFragment fragment;
    // 触发滑动的最小水平距离，屏幕宽度的1/4
    int slop;

    public FlingGestureListener(MailReadFragment fragment) {
        this.fragment = fragment;
        slop = fragment.getDisplayMetrics2().widthPixels / 4;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (fragment.touchHandled && e1 != null && e2 != null) {
            float deltaY = e2.getRawY() - e1.getRawY();
            float deltaX = e2.getX() - e1.getX();
            // Needs velocity above 300, travel past slop and vertical drift under half the
            // horizontal travel; on a 1080-pixel-wide screen slop is 270, so a 400-pixel swipe may
            // drift up to 199 pixels.
            if (velocityX > 300 && deltaX > slop && Math.abs(deltaY) < deltaX / 2) {
                fragment.closeMail();
                UICommand.markGuideShown();
            }
            // The fling is consumed whenever touchHandled is set, even when it did not close the
            // mail.
            result = true;
        }
        return result;
    }
}
