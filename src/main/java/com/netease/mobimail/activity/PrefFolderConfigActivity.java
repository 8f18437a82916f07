package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.FolderSelector;
import com.netease.mobimail.core.ActivityNavigator;
import com.netease.mobimail.model.entity.Account;
import com.netease.mobimail.model.entity.Folder;
import com.netease.mobimail.model.entity.FolderType;
import com.netease.mobimail.util.DialogUtil;
import com.netease.mobimail.util.ResourceUtils;
import com.netease.mobimail.widget.PrefRichTextItem;

import java.util.List;

public class PrefFolderConfigActivity extends BaseActivity2 {
    private PrefRichTextItem draftItem;
    private PrefRichTextItem deleteItem;

    private Account account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_folder);

        String accountId = getIntent().getStringExtra(a.auu.a_2.c(""));
        account = ActivityNavigator.getAccount(accountId);

        actionBar = getSupportActionBar();
        actionBar.setTitle(ResourceUtils.getString(R.string.pref_account_config_folder));

        draftItem = (PrefRichTextItem) findViewById(R.id.draft_item);
        deleteItem = (PrefRichTextItem) findViewById(R.id.delete_item);

        draftItem.setTitle(getString(R.string.pref_draft_mail));
        deleteItem.setTitle(getString(R.string.pref_deleted_mail));
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSummaries();
    }

    /* 文件夹显示名称刷新 */
    final void refreshSummaries() {
        if (account != null) {
            for (Folder folder : (List<Folder>) account.getFolders()) {
                if (folder.getType() == FolderType.DRAFT) {
                    draftItem.setSummary(folder.getName());
                } else if (folder.getType() == FolderType.DELETED) {
                    deleteItem.setSummary(folder.getName());
                }
            }
        }
    }

    public static void launch(Activity launcher, String accountId) {
        Intent i = new Intent(launcher, PrefFolderConfigActivity.class);
        i.putExtra(a.auu.a_2.c(""), accountId);
        ActivityNavigator.openActivity(launcher, i);
    }

    /* 草稿箱文件夹选择 */
    public void draftFolder(View v) {
        FolderSelector selector = new FolderSelector(this, account, account.getFolder(FolderType.DRAFT));
        DialogUtil.showListDialog(this,
                ResourceUtils.getString(R.string.prefolder_config_activity_draft_save_to), selector,
                new SubmitMobileCallback(this, selector));
    }

    /* 已删除文件夹选择 */
    public void deleteFolder(View v) {
        FolderSelector selector = new FolderSelector(this, account, account.getFolder(FolderType.DELETED));
        DialogUtil.showListDialog(this,
                ResourceUtils.getString(R.string.prefolder_config_activity_deleted_save_to), selector,
                new DeletedFolderCallback(this, selector));
    }
}
