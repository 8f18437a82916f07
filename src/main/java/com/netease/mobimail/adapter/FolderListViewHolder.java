/*
 * Holds the name and tick views of one FolderListAdapter row; getView stores it as the row view's
 * tag.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderListViewHolder {
    /** 文件夹名 */
    TextView nameText;
    
    /** 选择标识 */
    ImageView checkIcon;

    /**
     * Set once by the constructor and not read in this class.
     */
    final FolderListAdapter adapter;

    FolderListViewHolder(FolderListAdapter adapter) {
        this.adapter = adapter;
    }

}
