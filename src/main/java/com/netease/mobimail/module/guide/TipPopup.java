/*
 * A single shared guide tip shown as a full-screen popup window. init builds the window once and
 * attaches the click and dismiss listeners. show places the window at the top, runs the show
 * callback and starts a TipTimer that blocks taps until the timeout passes. Closing the tip resets
 * the shared fields, so listeners and setTimeout apply to one showing only.
 */
package com.netease.mobimail.module.guide;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.mobimail.util.UiUtils;

public final class TipPopup {
    private static TipPopup instance = new TipPopup();
    Activity activity;
    PopupWindow popupWindow;
    OnTipShowListener showListener;
    OnTipClickListener clickListener;
    boolean showing = false;
    /**
     * A value of -1 means no flag is recorded when the tip closes.
     */
    int flagBit = -1;
    int timeout = 1000;
    CountDownTimer timer = null;

    private TipPopup() {

    }

    public static TipPopup getInstance() {
        return instance;
    }

    /**
     * init must run first; with no window nothing appears, but showing still becomes true.
     */
    public void show(View contentView, int flagBit) {
        showing = true;
        this.flagBit = flagBit;
        if (showListener != null) {
            showListener.onShow();
        }
        if (popupWindow != null) {
            popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0);
        }
        if (timeout != 0) {
            // The interval equals the duration, so the timer finishes once after timeout ms; with
            // a timeout of 0 no timer starts.
            timer = new TipTimer(this, timeout, timeout);
            timer.start();
        }
    }

    public void init(Activity activity, View contentView) {
        if (popupWindow == null) {
            this.activity = activity;
            popupWindow = new PopupWindow(contentView, UiUtils.getScreenWidth(activity), UiUtils.getScreenHeight(activity));
            contentView.setOnClickListener(new TipClickListener(this));
            popupWindow.setOnDismissListener(new TipDismissListener(this));
        }
    }

    public void setTimeout(int duration) {
        timeout = duration;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing(Activity activity) {
        return showing;
    }

    public void performClick2() {
        popupWindow.getContentView().performClick();
    }

    public void setShowListener(OnTipShowListener showListener) {
    	this.showListener = showListener;
    }
    
    public void setClickListener(OnTipClickListener clickListener) {
    	this.clickListener = clickListener;
    }

}
