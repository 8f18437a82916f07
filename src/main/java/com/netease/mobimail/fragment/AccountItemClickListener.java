/*
 * Handles a tap on a folder row in the side panel. While the folder view is shown, it resolves the
 * tapped row's folder through the adapter and asks the activity to switch to it, then may set
 * guide flag 16 for one specific folder key.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.adapter.MailFolderAdapter;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.module.guide.GuideFlags;

class AccountItemClickListener implements AdapterView.OnItemClickListener {

    final MailFolderFragment fragment;
    final MailFolderAdapter adapter;
    
    AccountItemClickListener(MailFolderFragment f, MailFolderAdapter a) {
        this.fragment = f;
        this.adapter = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.activity.isFolderViewShown()) {
            // The folder is looked up from the row view rather than the position, and a row that
            // yields null is ignored.
            MailFolder folder = adapter.getFolderOf(view);
            if (folder != null) {
                fragment.activity.switchFolder(folder);
                // Flag 16 is set only when all three hold: the key equals the literal, guide 16 is
                // still pending, and guide 4 is no longer pending.
                if (folder.getKey().equals("归档") && GuideFlags.getInstance().isGuidePending(16)
                        && !GuideFlags.getInstance().isGuidePending(4)) {
                    GuideFlags.getInstance().setFlag(16);
                }
            }
        }
    }

}
