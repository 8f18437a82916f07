/*
 * Receives a preview click with the item, its position and folder path.
 */
package com.netease.mobimail.adapter;

import com.netease.mobimail.module.image.ImageItem;

public abstract interface ThumbnailCallback {
    public abstract void onThumbnailClick(ImageItem item, int position, String space);
}
