/*
 * Settings page for backing up and restoring contacts. onCreateView and onReInit both rebuild the
 * account list with init and then reload the backup history through BackupHistoryLoadCallback.
 * Backup uses an account list dialog (selectAccountToBackup), a confirm dialog (assureBackup) and
 * doBackup. Restore uses assureRestore and doRestore. Both open a non-cancelable progress dialog
 * and hand the work to ContactGroupFacade with result and progress callbacks. The lists,
 * mContactNum and mProgressDialog are package-visible, so the listener and callback classes in
 * this package can reach them.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.CommonMenuAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.backup.ContactGroupFacade;
import com.netease.mobimail.module.backup.ContactsManager;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.DateFormatter;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * app设置--通讯录备份 (page 13): backs the phone's contacts up to the address book of one of the
 * vendor's free accounts, and restores them from there. The accounts that already hold a backup
 * are loaded when the page opens (BackupHistoryLoadCallback).
 */
public class PrefContactBackupFragment extends BaseFragment {

    /**
     * Set in onCreateView and used as the context for every dialog this page opens.
     */
    android.support.v4.app.FragmentActivity mActivity;

    /** The vendor's free accounts, the only ones that can hold a backup. */
    List mLstNeteaseFreeAccount = new ArrayList();
    /** The accounts whose address book holds a backup. */
    List mLstNeteaseFreeAccountHasBackupHistory = new ArrayList();

    TextView mTvLastBackupTime;
    /**
     * The single progress dialog on screen, or null. showProgress replaces it.
     */
    LoadingDialog mProgressDialog;
    /** Contacts on the phone, or the count of the last restore. */
    int mContactNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_contact_backup, container, false);

        mActivity = getActivity();

        mTvLastBackupTime = (TextView) root.findViewById(R.id.pref_contact_backup_last_time);
        root.findViewById(R.id.pref_contact_backup_btn_backup).setOnClickListener(new ContactBackupClickListener(this));
        root.findViewById(R.id.pref_contact_backup_btn_restore).setOnClickListener(new RestoreClickListener(this));

        // init runs before the history load starts, so on first open the history list is still
        // empty and the time label stays blank.
        init();
        ContactGroupFacade.loadGroups(new BackupHistoryLoadCallback(this), null);

        return root;
    }

    @Override
    public void onReInit() {
        init();
        ContactGroupFacade.loadGroups(new BackupHistoryLoadCallback(this), null);
    }

    /**
     * Refreshes the free-account list and shows the latest backup time of the accounts with a
     * backup.
     */
    final void init() {
        // The list is rebuilt from scratch, so repeated calls never add an account twice.
        mLstNeteaseFreeAccount.clear();
        for (MailAccount account : (List<MailAccount>) UICommand.getAllAccounts()) {
            if (account.isLoggedOut()) {
                mLstNeteaseFreeAccount.add(account);
            }
        }
        // Starting at 0 means an empty history list, or times that are all 0 or less, leave the
        // label blank. For example, times 1000 and 5000 give 5000.
        long latest = 0;
        for (MailAccount account : (List<MailAccount>) mLstNeteaseFreeAccountHasBackupHistory) {
            latest = Math.max(latest, account.getLastBackupTime());
        }
        mTvLastBackupTime.setText(latest > 0 ? getBackupTime(latest) : "");
    }

    final String getBackupTime(long time) {
        return DateFormatter.formatDateTime(new Date(time));
    }

    /**
     * As a side effect, the count is cached in mContactNum. Zero contacts returns false.
     */
    final boolean hasContacts() {
        mContactNum = ContactsManager.getInstance().getContactCount();
        return mContactNum > 0;
    }

    final boolean accountHasBackupHistory(MailAccount account) {
        return mLstNeteaseFreeAccountHasBackupHistory.contains(account);
    }

    /**
     * Emails are added in the order of mLstNeteaseFreeAccount, so a picked row position matches an
     * index into that list.
     */
    final void selectAccountToBackup() {
        List<String> emails = new ArrayList<String>();
        for (MailAccount account : (List<MailAccount>) mLstNeteaseFreeAccount) {
            emails.add(account.getEmail());
        }
        UiUtils.showListDialog(mActivity, null,
                new CommonMenuAdapter(mActivity, emails), new BackupAccountPickListener(this));
    }

    final void assureBackup(MailAccount account, String message) {
        UiUtils.showConfirmDialog(mActivity, false, null, message, new BackupConfirmListener(this, account),
                new BackupCancelListener(this));
    }

    final void assureRestore(MailAccount account) {
        UiUtils.showConfirmDialog(mActivity, false, null, "确定用 " + account.getEmail() + " 中的备份恢复手机通讯录？",
                new RestoreConfirmListener(this, account), new ContactBackupDismissListener(this));
    }

    /**
     * The progress dialog opens before the async sync starts. Because cancelable is false, the
     * user cannot dismiss it.
     */
    final void doBackup(MailAccount account) {
        showProgress(true, false);
        ContactGroupFacade.syncGroupAsync(account, new BackupResultCallback(this, account),
                new RestoreProgressUpdateCallback(this), null);
    }

    final void doRestore(MailAccount account) {
        showProgress(true, false);
        ContactGroupFacade.countMembersAsync(account, new RestoreResultCallback(this),
                new RestoreProgressCallback(this), null);
    }

    /**
     * Shows or hides the progress dialog; its second line shows "done / total".
     */
    public void showProgress(boolean show, boolean cancelable) {
        // Any dialog still showing is dismissed first, so at most one is open. show=false just
        // closes it and sets the field to null.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = show ? LoadingDialog.show(mActivity, null, "请稍候…", true, cancelable) : null;
    }

    final void doStatisticForBackAndRestore(String action) {
        // Records one count under "op-contact-" plus the action; for example, action "backup"
        // gives "op-contact-backup".
        StatisticsManager.getInstance().recordCount("op-contact-" + action, 1, new Object[0]);
    }
}
