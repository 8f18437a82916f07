package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹设置--文件夹选择 (page 12): picks the folder for the drafts or the deleted mails. The key of
 * the folder that holds the role now is handed over in the activity's account address.
 */
public class PrefFolderFragment extends BaseFragment {

    MailPreferenceExActivity mActivity;

    PrefFolderAdapter mAdapter;

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_folder, container, false);

        mActivity = (MailPreferenceExActivity) inflater.getContext();

        mListView = (ListView) root.findViewById(R.id.pref_folder_list);
        mListView.setOnItemClickListener(new FolderItemClickListener(this));

        init();

        return root;
    }

    @Override
    public void onReInit() {
        init();
    }

    /**
     * Lists the folder that holds the role now, checked, and the user's own selectable folders.
     */
    private void init() {
        MailAccount account = mActivity.getCurrentAccount();
        String current = mActivity.getAccountAddress();
        List<MailFolder> folders = new ArrayList<MailFolder>();
        int selected = -1;
        for (MailFolder folder : (List<MailFolder>) account.getFolders()) {
            if (folder.getKey().equals(current)) {
                selected = folders.size();
                folders.add(folder);
            } else if (folder.getType() == FolderType.CUSTOM_BOX && folder.isCanSelect()) {
                folders.add(folder);
            }
        }
        mAdapter = new PrefFolderAdapter(this, folders, selected);
        mListView.setAdapter(mAdapter);
    }

    /**
     * The picked folder takes over the role of the folder that held it, which becomes an ordinary
     * folder again; the account is then saved.
     */
    final void selectFolder(MailFolder folder) {
        MailAccount account = mActivity.getCurrentAccount();
        MailFolder old = account.findFolderByName(mActivity.getAccountAddress());
        if (old != null && old != folder) {
            folder.setType(old.getType());
            old.setType(FolderType.CUSTOM_BOX);
            mActivity.setAccountAddress(folder.getKey());
            UICommand.deleteAccountCleanup(account);
        }
    }
}
