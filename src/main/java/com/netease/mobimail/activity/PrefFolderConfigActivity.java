/*
 * Shows which folders an account uses for drafts and for deleted mail, and lets the user choose
 * each one from a list. onCreate binds the two rows, and onResume refreshes their subtitles from
 * the account's folders. draftFolder and deleteFolder open a list dialog of the account's folders
 * seeded with the current choice, and both use the FolderChoiceClickListener type.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.FolderListAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.PrefDoubleLineItem;

import java.util.List;

public class PrefFolderConfigActivity extends AccountPrefBaseActivity {
    private PrefDoubleLineItem draftItem;
    private PrefDoubleLineItem deleteItem;

    private MailAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_folder);

        // launch stores the account name under the key read here.
        String accountId = getIntent().getStringExtra(a.auu.a_2.c(""));
        account = UICommand.getAccountByName(accountId);

        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.pref_account_config_folder));

        draftItem = (PrefDoubleLineItem) findViewById(R.id.draft_item);
        deleteItem = (PrefDoubleLineItem) findViewById(R.id.delete_item);

        draftItem.setItemTitle(getString(R.string.pref_draft_mail));
        deleteItem.setItemTitle(getString(R.string.pref_deleted_mail));
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSummaries();
    }

    /* 文件夹显示名称刷新 */
    final void refreshSummaries() {
        if (account != null) {
            for (MailFolder folder : (List<MailFolder>) account.getFolders()) {
                if (folder.getType() == FolderType.DRAFT_BOX) {
                    draftItem.setItemSubTitle(folder.getDisplayName());
                } else if (folder.getType() == FolderType.TRASH_BOX) {
                    deleteItem.setItemSubTitle(folder.getDisplayName());
                }
            }
        }
    }

    public static void launch(Activity launcher, String accountId) {
        Intent i = new Intent(launcher, PrefFolderConfigActivity.class);
        i.putExtra(a.auu.a_2.c(""), accountId);
        UICommand.startActivityWithTransition(launcher, i);
    }

    /* 草稿箱文件夹选择 */
    public void draftFolder(View v) {
        // The adapter receives the name of the folder currently set as draft box, alongside the
        // account.
        FolderListAdapter selector = new FolderListAdapter(this, account, account.getFolderNameByType(FolderType.DRAFT_BOX));
        UiUtils.showListDialog(this,
                getString(R.string.prefolder_config_activity_draft_save_to), selector,
                new FolderChoiceClickListener(this, selector));
    }

    /* 已删除文件夹选择 */
    public void deleteFolder(View v) {
        // Mirrors draftFolder, but is seeded with the trash-box folder name and shows its own
        // dialog title.
        FolderListAdapter selector = new FolderListAdapter(this, account, account.getFolderNameByType(FolderType.TRASH_BOX));
        UiUtils.showListDialog(this,
                getString(R.string.prefolder_config_activity_deleted_save_to), selector,
                new FolderChoiceClickListener(this, selector));
    }
}
