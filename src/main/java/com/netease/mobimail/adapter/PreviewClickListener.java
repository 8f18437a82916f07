/*
 * Forwards any click on the view to the adapter's tap listener as a tap at coordinates zero, zero.
 */
package com.netease.mobimail.adapter;

import android.view.View;

class PreviewClickListener implements View.OnClickListener {
    final PreviewPagerAdapter owner;

    PreviewClickListener(PreviewPagerAdapter adapter) {
        this.owner = adapter;
    }

    public void onClick(View view) {
        this.owner.tapListener.onTap(view, 0.0F, 0.0F);
    }
}
