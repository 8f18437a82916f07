package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.db.entity.MailFolder;

/**
 * Row views of NotifyFolderListAdapter, plus the folder bound to the row by the latest getView.
 */
class NotifyFolderViewHolder {

    final NotifyFolderListAdapter ownerClass;
    ImageView checkIcon;
    TextView nameView;
    MailFolder folder;

    NotifyFolderViewHolder(NotifyFolderListAdapter adapter) {
        ownerClass = adapter;
    }
}
