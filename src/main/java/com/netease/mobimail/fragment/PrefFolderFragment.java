package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.adapter.FolderListAdapter;

/**
 * 文件夹设置--文件夹选择 (page 12): picks the folder for the drafts or the deleted mails. The key of
 * the folder that holds the role now is handed over in the activity's account address, which
 * FolderListAdapter reads.
 */
public class PrefFolderFragment extends BaseFragment {

    MailPreferenceExActivity mActivity;

    FolderListAdapter mAdapter;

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
     * Lists the folders that may take the role, the one that holds it now checked.
     */
    private void init() {
        mAdapter = new FolderListAdapter(mActivity);
        mListView.setAdapter(mAdapter);
    }
}
