/*
 * Passes every touch on the view it is attached to into the activity's webGestureDetector. It
 * returns false, so the view still handles the event itself.
 */
package com.netease.mobimail.activity;

import android.view.MotionEvent;
import android.view.View;

class ComposeTouchListener implements View.OnTouchListener {
    final MailComposeActivity activity;

    ComposeTouchListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.webGestureDetector.onTouchEvent(event);
        return false;
    }
}
