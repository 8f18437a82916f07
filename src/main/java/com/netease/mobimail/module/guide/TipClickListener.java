/*
 * Handles taps on the tip's content view. Once the tip's timer has finished, a tap runs the click
 * callback and then dismisses the popup.
 */
package com.netease.mobimail.module.guide;

import android.view.View;

class TipClickListener implements View.OnClickListener {
    final TipPopup outer;

    TipClickListener(TipPopup popup) {
        outer = popup;
    }

    @Override
    public void onClick(View view) {
        if (outer.timer == null) {
            if (outer.clickListener != null) {
                outer.clickListener.onTipClick();
            }
            outer.dismiss();

        }
    }
}
