/*
 * Shows the mail notification settings for the host's current account: a switch that reflects
 * whether the account is enabled, and beneath it one row per notifiable folder with a check
 * marker. The account comes from the host MailPreferenceExActivity. init rebuilds the folder rows
 * either when forced or when the host's current account is a different object, and onReInit takes
 * the non-forced path. Rows are inflated with the inflater kept in mInflater, and each gets a
 * listener that carries this fragment, its folder and its check image, so taps are handled outside
 * this class.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.widget.SwitchCtrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱邮件提醒
 * 
 */
public class PrefNotificationFragment extends BaseFragment {

    private Context mContext;
    private LayoutInflater mInflater;
    private SwitchCtrl mScNotification;
    private TextView mTvFolders;
    private LinearLayout mLLMailboxes;
    MailAccount mAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = inflater.getContext();

        // This is an exact class comparison, so a subclass of the host does not match; mAccount
        // then stays null and onCreateView builds no folder rows.
        if (mContext.getClass() == MailPreferenceExActivity.class) {
            mAccount = ((MailPreferenceExActivity) mContext).getCurrentAccount();
        }

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.pref_notification, container, false);

        mTvFolders = (TextView) rootView.findViewById(R.id.pref_txt_notification_folders);
        mScNotification = (SwitchCtrl) rootView.findViewById(R.id.pref_notification_switch);
        mLLMailboxes = (LinearLayout) rootView.findViewById(R.id.pref_notification_folders);

        if (mAccount != null)
            init(true);

        mScNotification.setStateChangeListener(new NotificationToggleListener(this));

        return rootView;
    }

    private void initMailboxRemind() {
        // The folder heading and list are shown only while the account is enabled, matching the
        // switch state.
        boolean enabled = mAccount.isEnabled();
        mScNotification.setState(enabled);

        setFoldersVisibility(enabled);

        List<String> folders = mAccount.getFolderNames();
        // A null name list is treated as empty, so every row starts unchecked.
        if (folders == null) {
            folders = new ArrayList<String>();
        }

        List<MailFolder> selectableFolders = mAccount.getSelectableFolders();
        // 收件箱
        MailFolder inboxFolder = findMaiboxByType(selectableFolders, FolderType.IN_BOX);
        addMailbox(folders, inboxFolder);

        // 自定义文件夹
        for (MailFolder folder : selectableFolders) {
            if (folder.getType() == FolderType.CUSTOM_BOX)
                addMailbox(folders, folder);
        }

        MailFolder draftFolder = findMaiboxByType(selectableFolders, FolderType.SUB_BOX);
        addMailbox(folders, draftFolder);

        // 广告
        MailFolder adFolder = findMaiboxByType(selectableFolders, FolderType.AD_BOX);
        addMailbox(folders, adFolder);

        // Backgrounds depend on row index: with four rows, row 0 gets the top drawable, rows 1 and
        // 2 the middle one and row 3 the bottom one; a single row gets only the top drawable
        // because the first branch wins.
        for (int i = 0; i < mLLMailboxes.getChildCount(); i++) {
            if (i == 0) {
                mLLMailboxes.getChildAt(i).setBackgroundResource(R.drawable.bg_pref_item_top);
            } else if (i == mLLMailboxes.getChildCount() - 1) {
                mLLMailboxes.getChildAt(i).setBackgroundResource(R.drawable.bg_pref_item_bottom);
            } else {
                mLLMailboxes.getChildAt(i).setBackgroundResource(R.drawable.bg_pref_item_mid);
            }
        }

    }

    /**
     * Returns the first folder of the given type in list order, or null if none matches.
     */
    private MailFolder findMaiboxByType(List<MailFolder> folders, FolderType type) {

        for (MailFolder folder : folders) {
            if (type == folder.getType()) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Compares folderName against each stored name with equals, so folderName must not be null;
     * returns false when no name matches.
     */
    final boolean isMailboxRemind(String folderName) {
        List<String> names = mAccount.getFolderNames();
        for (String name : names) {
            if (folderName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void addMailbox(List<String> folders, MailFolder folder) {
        if (folder != null) {
            // The row is inflated without a parent and added to mLLMailboxes below.
            View sub_folder = mInflater.inflate(R.layout.notify_config_folder_list_item, null);
            TextView txtName = (TextView) sub_folder.findViewById(R.id.txt_folder_name);
            ImageView imgSelected = (ImageView) sub_folder.findViewById(R.id.img_selected);

            txtName.setText(folder.getDisplayName());
            txtName.setTextColor(Color.rgb(0, 0, 0));
            // A row starts checked when the account's name list contains this folder's key.
            imgSelected.setBackgroundResource(folders.contains(folder.getKey()) ? R.drawable.img_mail_center_list_item_check_selected
                    : R.drawable.img_mail_center_list_item_check_normal);
            sub_folder.setOnClickListener(new MailboxRemindClickListener(this, folder, imgSelected));
            mLLMailboxes.addView(sub_folder);
        }
    }

    @Override
    public void onReInit() {
        init(false);
    }

    public void init(boolean reset) {
        MailPreferenceExActivity parentActivity = (MailPreferenceExActivity) mContext;
        // An account change is detected by reference, so a different object for the same account
        // also triggers a rebuild; existing rows are removed first so the rebuild does not
        // duplicate them.
        if (reset || mAccount != parentActivity.getCurrentAccount()) {
            mAccount = ((MailPreferenceExActivity) mContext).getCurrentAccount();
            mLLMailboxes.removeAllViews();
            initMailboxRemind();
        }
    }

    /**
     * The heading and the list are always switched together.
     */
    final void setFoldersVisibility(boolean visible) {
        if (!visible) {
            mTvFolders.setVisibility(View.GONE);
            mLLMailboxes.setVisibility(View.GONE);
        } else {
            mTvFolders.setVisibility(View.VISIBLE);
            mLLMailboxes.setVisibility(View.VISIBLE);
        }
    }

}
