/*
 * Touch listener that sets the shared touchHandled flag for each gesture and forwards every event
 * to the fragment's gesture detector.
 */
package com.netease.mobimail.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触屏监听器，记录是否为单指触摸，并交给手势识别处理
 */
class GestureTouchListener implements View.OnTouchListener {
    final MailReadFragment fragment;

    GestureTouchListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 只支持单指手势
            case MotionEvent.ACTION_DOWN:
                fragment.touchHandled = true;
                break;
            // 屏蔽双指手势
            case MotionEvent.ACTION_POINTER_1_DOWN:
                fragment.touchHandled = false;
                break;
            default:
                break;
        }
        // Forwarded after the flag is set, so the fling listener reads the current value.
        fragment.gestureDetector.onTouchEvent(event);
        // Returning true consumes the event, so the view's own touch handling never sees it.
        return true;
    }
}
