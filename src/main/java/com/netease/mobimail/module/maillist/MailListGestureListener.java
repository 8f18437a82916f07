/*
 * Gesture listener for MailListView that forwards single taps and long presses to the
 * MailListItemCtrl under the touch. The event is shifted into the item's coordinates while
 * forwarded and then restored. tapDisabled blocks forwarded taps, and tapConsumed drops the next
 * tap once. onDown clears longPressDisabled at each gesture, so that flag only blocks a long press
 * if it is set after onDown. If the flag is still set when onDown runs, onDown marks tapConsumed
 * instead. Flings are never handled.
 */
package com.netease.mobimail.module.maillist;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.netease.mobimail.widget.MailListItemCtrl;

public class MailListGestureListener extends GestureDetector.SimpleOnGestureListener {
    private MailListView listView;
    private boolean longPressDisabled = false;
    private boolean tapDisabled = false;
    boolean tapConsumed = false;

    public MailListGestureListener(MailListView view) {
        listView = view;
    }

    /**
     * A consumed tap is dropped and the flag cleared; when a tap is forwarded, the method returns
     * before that reset.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent evt) {
        if (!tapConsumed) {
            View v = listView.findViewAt(evt);
            if (v != null && v.getClass() == MailListItemCtrl.class) {
                float x = evt.getX();
                float y = evt.getY();
                // The item listener gets coordinates relative to the item: a tap at y=250 on an
                // item whose top is 200 arrives as y=50. The original location is put back
                // afterwards.
                evt.setLocation(evt.getX() - v.getLeft(), evt.getY()
                        - v.getTop());
                // With taps disabled the item is still found, but false is returned without
                // forwarding.
                boolean result = !tapDisabled ? ((MailListItemCtrl) v)
                        .getListener().onSingleTapUp(evt) : false;
                evt.setLocation(x, y);
                return result;
            }
        }
        tapConsumed = false;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent evt, MotionEvent evt1, float x, float y) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent evt) {
        if (!longPressDisabled) {
            View v = listView.findViewAt(evt);
            if (v != null && v.getClass() == MailListItemCtrl.class) {
                float x = evt.getX();
                float y = evt.getY();
                evt.setLocation(evt.getX() - v.getLeft(), evt.getY()
                        - v.getTop());
                ((MailListItemCtrl) v).getListener().onLongPress(evt);
                evt.setLocation(x, y);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent evt) {
        if (longPressDisabled) {
            tapConsumed = true;
        }
        longPressDisabled = false;
        return false;
    }

    public void setLongPressDisabled(boolean longPressDisabled) {
        this.longPressDisabled = longPressDisabled;
    }

    public void setTapConsumed(boolean consumed) {
        tapConsumed = consumed;
    }

    public void setTapDisabled(boolean disabled) {
        tapDisabled = disabled;
    }
}
