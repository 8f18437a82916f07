/*
 * Holds the name view and the currently bound MailFolder of one MoveToFolderAdapter row, stored as
 * the row's tag.
 */
package com.netease.mobimail.adapter;

import android.widget.TextView;

import com.netease.mobimail.db.entity.MailFolder;

class MoveFolderViewHolder {
    /** 文件夹名 */
    TextView nameText;
    /** 文件夹对象 */
    MailFolder folder;

    /**
     * Set once by the constructor and not read in this class.
     */
    final MoveToFolderAdapter adapter;

    MoveFolderViewHolder(MoveToFolderAdapter adapter) {
        this.adapter = adapter;
    }

}
