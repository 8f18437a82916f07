package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.db.entity.MailFolder;

/**
 * Row views of FolderListAdapter2, plus the folder bound to the row by the latest getView.
 */
class FolderViewHolder3 {

    final FolderListAdapter2 ownerClass;
    ImageView checkIcon;
    TextView nameView;
    MailFolder folder;

    FolderViewHolder3(FolderListAdapter2 adapter) {
        ownerClass = adapter;
    }
}
