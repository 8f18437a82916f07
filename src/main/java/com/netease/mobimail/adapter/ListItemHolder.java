/*
 * Holds the thumbnail, title, count and cover views of one row together with the
 * FileExplorerAdapter it was created for.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder of a file explorer item.
 */
public class ListItemHolder {
    final FileExplorerAdapter owner;
    protected ImageView thumbnail;
    protected TextView title;
    protected TextView count;
    protected ImageView cover;

    public ListItemHolder(FileExplorerAdapter owner) {
        this.owner = owner;
    }
}
