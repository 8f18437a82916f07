/*
 * Reports a click on a cell's preview view to the adapter's ThumbnailCallback. It passes the item
 * and position captured when the cell was bound, plus the adapter's folderPath; nothing happens
 * when no callback is set.
 */
package com.netease.mobimail.adapter;

import android.view.View;

import com.netease.mobimail.module.image.ImageItem;

class ThumbnailClickListener implements View.OnClickListener {
    final ThumbnailAdapter owner;
    final ImageItem item;
    final int position;

    ThumbnailClickListener(ThumbnailAdapter adapter, ImageItem item,
                           int position) {
        this.owner = adapter;
        this.item = item;
        this.position = position;
    }

    public void onClick(View view) {
        if (this.owner.listener != null) {
            this.owner.listener.onThumbnailClick(this.item, this.position, this.owner.folderPath);
        }
    }
}
