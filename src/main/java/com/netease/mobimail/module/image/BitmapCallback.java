/*
 * Receives a loaded bitmap together with the key it was requested under.
 */
package com.netease.mobimail.module.image;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap, long key);
}
