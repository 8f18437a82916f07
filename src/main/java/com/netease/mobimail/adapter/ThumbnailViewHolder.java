/*
 * Caches the thumbnail and preview ImageViews of one grid cell; ThumbnailAdapter stores it as the
 * cell's tag.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;

/**
 * ViewHolder of a thumbnail item.
 */
public class ThumbnailViewHolder {
    final ThumbnailAdapter owner;
    protected ImageView thumbnail;
    protected ImageView preview;

    public ThumbnailViewHolder(ThumbnailAdapter owner) {
        this.owner = owner;
    }
}
