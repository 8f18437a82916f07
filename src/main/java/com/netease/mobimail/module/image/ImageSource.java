package com.netease.mobimail.module.image;

import android.graphics.Bitmap;

/**
 * Where ImageLoader gets a bitmap for a key: first the quick local copy, then the slow source.
 * Both run on the loader's worker threads and return null when they have nothing.
 */
public interface ImageSource {

    Bitmap loadLocal(long key, int size);

    Bitmap loadRemote(long key, int size);
}
