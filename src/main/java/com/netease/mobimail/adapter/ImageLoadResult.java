/*
 * Carries a decoded bitmap from ImageLoadRunnable's background thread to PreviewPagerAdapter's
 * handler, together with its page position and the ImageView it is meant for.
 */
package com.netease.mobimail.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageLoadResult {

    final PreviewPagerAdapter owner;
    int position;
    Bitmap bitmap;
    ImageView target;

    public ImageLoadResult(PreviewPagerAdapter owner, int position, Bitmap bitmap, ImageView target) {
        this.owner = owner;
        this.position = position;
        this.bitmap = bitmap;
        this.target = target;
    }

}
