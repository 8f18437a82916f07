/*
 * Shows the labels of the folders that hold the drafts role and the deleted-mail role for the
 * activity's current account. It looks each label up by folder type and redraws both rows when the
 * view is built, when the page is re-initialised and on every update.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.widget.PrefDoubleLineItem;

/**
 * 帐号设置--文件夹设置 (page 11): which folder holds the drafts and which the deleted mails. Each
 * row opens the folder picker (page 12) for its folder.
 */
public class PrefFolderConfigFragment extends BaseFragment {

    MailPreferenceExActivity mActivity;

    private PrefDoubleLineItem mItemDraft;
    private PrefDoubleLineItem mItemTrash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_folder_config, container, false);

        mActivity = (MailPreferenceExActivity) inflater.getContext();

        mItemDraft = (PrefDoubleLineItem) root.findViewById(R.id.pref_folder_config_draft);
        mItemTrash = (PrefDoubleLineItem) root.findViewById(R.id.pref_folder_config_trash);
        mItemDraft.setOnClickListener(new DraftBoxClickListener(this));
        mItemTrash.setOnClickListener(new TrashBoxClickListener(this));

        // Needs mActivity set first, because the lookup goes through the activity's current
        // account.
        refreshFolders();

        return root;
    }

    @Override
    public void onReInit() {
        refreshFolders();
    }

    @Override
    public void onUpdate(Bundle bundle) {
        // Rereads both folders on any update and ignores what the bundle holds.
        refreshFolders();
    }

    private void refreshFolders() {
        MailAccount account = mActivity.getCurrentAccount();
        // With no current account, both rows keep whatever subtitle they already had.
        if (account != null) {
            // Maps the role to a folder name, then maps that name to the label shown to the user.
            mItemDraft.setItemSubTitle(account.getFolderLabel(account.getFolderNameByType(FolderType.DRAFT_BOX)));
            mItemTrash.setItemSubTitle(account.getFolderLabel(account.getFolderNameByType(FolderType.TRASH_BOX)));
        }
    }
}
