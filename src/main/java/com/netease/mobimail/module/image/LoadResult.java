/*
 * Message payload that carries a loaded bitmap, its key and the requester's callback from a load
 * task to ResultHandler.
 */
package com.netease.mobimail.module.image;

import android.graphics.Bitmap;

class LoadResult {
    final ImageLoader loader;
    Bitmap bitmap;
    BitmapCallback callback;
    long key;

    public LoadResult(ImageLoader loader, long key, Bitmap bitmap, BitmapCallback callback) {
        this.loader = loader;
        this.key = key;
        this.bitmap = bitmap;
        this.callback = callback;
    }
}
