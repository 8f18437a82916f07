/*
 * Passes a click to the adapter's tap listener with coordinates 0, 0, so a click acts like a tap.
 */
package com.netease.mobimail.adapter;

import android.view.View;

class BottomSheetClickListener implements View.OnClickListener {

    final AttachDownloadAdapter owner;

    BottomSheetClickListener(AttachDownloadAdapter ownerClass) {
        owner = ownerClass;
    }

    public void onClick(View view) {
        owner.gestureListener.onTap(view, 0, 0);
    }
}
