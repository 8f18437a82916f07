package com.netease.mobimail.widget.zoom;

import android.view.View;

/**
 * Receives a single tap on a zoomable image, at the view's x and y.
 */
public interface TapListener {
    void onTap(View view, float x, float y);
}
