/*
 * Runs when the tip popup closes. It records the tip's flag as shown through LaunchTracker, then
 * clears the window, activity and listeners and restores the flag, showing state and 1000 ms
 * timeout, so the next init builds a fresh window.
 */
package com.netease.mobimail.module.guide;

import android.widget.PopupWindow;

class TipDismissListener implements PopupWindow.OnDismissListener {
    final TipPopup outer;

    TipDismissListener(TipPopup popup) {
        outer = popup;
    }

    @Override
    public void onDismiss() {
        if (outer.flagBit != -1) {
            LaunchTracker.getInstance().markFlag(outer.flagBit);
        }
        outer.popupWindow = null;
        outer.activity = null;
        outer.showListener = null;
        outer.clickListener = null;
        outer.flagBit = -1;
        outer.showing = false;
        outer.timeout = 1000;
    }
}
