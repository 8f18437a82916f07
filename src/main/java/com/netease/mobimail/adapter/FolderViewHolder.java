/*
 * Caches the icons, name view and count view of a folder row, together with a MailFolder and the
 * MailFolderAdapter passed in at construction.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.db.entity.MailFolder;

class FolderViewHolder {

    ImageView newIcon;
    ImageView icon;
    TextView nameView;
    TextView countView;
    MailFolder folder;
    final MailFolderAdapter adapter;

    FolderViewHolder(MailFolderAdapter activity) {
        super();
        this.adapter = activity;
    }

}
