/*
 * Caches the cover, count and title views of one album row, created and filled by
 * AlbumAdapter.getView.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder of an album item.
 */
public class AlbumViewHolder {
    final AlbumAdapter owner;
    protected ImageView cover;
    protected TextView count;
    protected TextView title;

    public AlbumViewHolder(AlbumAdapter owner) {
        this.owner = owner;
    }
}
