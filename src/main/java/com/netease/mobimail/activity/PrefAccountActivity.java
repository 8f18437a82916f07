package com.netease.mobimail.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.core.ActivityNavigator;
import com.netease.mobimail.log.Logger2;
import com.netease.mobimail.model.entity.Account;
import com.netease.mobimail.module.webmail.PassAccountChecker;
import com.netease.mobimail.module.webmail.WebmailListener;
import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.util.DialogUtil;
import com.netease.mobimail.widget.LoadingDialog;
import com.netease.mobimail.widget.PrefRichTextItem;
import com.netease.mobimail.widget.PrefSwitchButtonItem;

public class PrefAccountActivity extends BaseActivity2 implements WebmailListener {
    private static final String TAG = PrefAccountActivity.class.getSimpleName();
    private View deleteAccountLayout;
    PrefRichTextItem signatureItem;
    PrefRichTextItem senderNameItem;
    Account account;
    Account mirrorAccount;
    LoadingDialog deleteAccountDialog;
    LoadingDialog senderNameDialog;
    private TextView webmailLogoutView;
    private PrefRichTextItem autoSyncItem;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_account_settings);

        String accountId = getIntent().getStringExtra(a.auu.a_2.c(""));
        account = ActivityNavigator.getAccount(accountId);

        actionBar = getSupportActionBar();
        actionBar.setTitle(accountId);
        
        LinearLayout contentLayout = (LinearLayout) findViewById(getResources().getInteger(R.integer.pref_content_layout_id));

        if (!account.isExternalDomain()) {
            View mailSettingsView = LayoutInflater.from(this).inflate(R.layout.pref_account_settings_netease, null);

            if (account.hasServerConfig()) {
                View serverView = mailSettingsView.findViewById(R.id.server_config_layout);
                serverView.setVisibility(View.VISIBLE);
            }

            deleteAccountLayout = mailSettingsView.findViewById(R.id.layout_delete_account);
            webmailLogoutView = (TextView) mailSettingsView.findViewById(R.id.tv_webmail_logout);

            Account account2 = ActivityNavigator.getAccount(accountId);
            String id = account2.getWebmailId();
            if (TextUtils.isEmpty(id)) {
                webmailLogoutView.setVisibility(View.GONE);
            } else {
                webmailLogoutView.setVisibility(View.VISIBLE);
            }
            contentLayout.addView(mailSettingsView);
        } else {
            View mailSettingsView = LayoutInflater.from(this).inflate(R.layout.pref_account_settings_externaldomain,
                    null);
            contentLayout.addView(mailSettingsView);
        }

        setupSettings();
    }

    private void setupSettings() {
        signatureItem = (PrefRichTextItem) findViewById(R.id.signature_item);
        signatureItem.setTitle(getString(R.string.pref_account_config_signature));
        signatureItem.setSummary(account.getSignature());

        if (!account.isExternalDomain()) {
            PrefSwitchButtonItem useWebSignatureItem = (PrefSwitchButtonItem) findViewById(R.id.use_web_signature_item);
            final LinearLayout useMobileSignatureArea = (LinearLayout) findViewById(R.id.signature_area);
            boolean isUse = account.isUseWebSignature();
            useWebSignatureItem.setSwitchState(isUse);
            if (isUse)
                useMobileSignatureArea.setVisibility(View.GONE);
            useWebSignatureItem.setSwitchListener(new PasswordNextClickListener(this, useMobileSignatureArea));
        } else {
            senderNameItem = (PrefRichTextItem) findViewById(R.id.sender_name_item);
            senderNameItem.setSummary(account.getSenderInfo().getName());

            LinearLayout folderLayout = (LinearLayout) findViewById(R.id.folder_layout);
            LinearLayout deletedMailsLayout = (LinearLayout) findViewById(R.id.deleted_mails_layout);
            LinearLayout autoSyncLayout = (LinearLayout) findViewById(R.id.auto_sync_layout);
            if (account.isFolderType()) {
                folderLayout.setVisibility(View.VISIBLE);
                deletedMailsLayout.setVisibility(View.GONE);
                autoSyncLayout.setVisibility(View.GONE);
            } else if (account.isDeletedMailsType()) {
                folderLayout.setVisibility(View.GONE);
                deletedMailsLayout.setVisibility(View.VISIBLE);
                autoSyncLayout.setVisibility(View.GONE);
            } else if (account.isAutoSyncType()) {
                folderLayout.setVisibility(View.GONE);
                deletedMailsLayout.setVisibility(View.GONE);
                autoSyncLayout.setVisibility(View.VISIBLE);

                autoSyncItem = (PrefRichTextItem) findViewById(R.id.auto_sync_item);
                autoSyncItem.setSummary(getString(SyncUtils.getSyncPolicyResId(account)));
            }
        }
    }

    /**
     * 自动同步
     * 
     * @param v
     */
    public void onAutoSyncClick(View v) {
        PrefAutoSyncMailActivity.launch(this, account.getId());
    }

    /**
     * 发件人名称 修改点击
     * 
     * @param v
     */
    public void onSenderNameClick(View v) {
        DialogUtil.showInputDialog(this, getString(R.string.pref_account_config_sender_name), null,
                getString(R.string.pref_sender_name_desc), getString(R.string.pref_save), getString(R.string.cancel),
                account.getSenderInfo().getName(), true, false, new PasswordMismatchDialogCallback(this),
                new DialogOkCallback(this));
    }


    public void onDeleteAccountClick(View v) {
        DialogUtil.showAlertDialog(this, null, getString(R.string.pref_delete_account_confirm),
                getString(R.string.pref_delete_account), new RegisterAccountCallback(this), getString(R.string.cancel),
                null);
    }

    /* 退出网易邮箱 */
    private void logoutWebmail(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }

        String sid = ActivityNavigator.getAccount(accountId).getWebmailId();
        if (!TextUtils.isEmpty(sid)) {
            PassAccountChecker checker = new PassAccountChecker(this);
            checker.setListener(this);
            checker.checkAccount(accountId, ActivityNavigator.getAccount(accountId).getPassword(), sid, (Activity) null);
            checker.logoutAccount(accountId, "", true);
        }

    }

    /**
     * 邮件签名点击
     * 
     * @param v
     */
    public void onSignatureClick(View v) {
        DialogUtil.showInputDialog(this, getString(R.string.pref_account_config_signature), null, null,
                getString(R.string.pref_save), getString(R.string.cancel), account.getSignature(), false, true,
                new SmsTermsOfServiceClickListener(this), new SmsAgreementAcceptCallback(this));
    }

    /**
     * 服务器设置点击
     * 
     * @param v
     */
    public void onServerConfigClick(View v) {
        PrefServerActivity.start(this, account.getId());
    }
    
    /**
     * 文件夹设置
     * 
     * @param v
     */
    public void onFolderConfigClick(View v) {
        PrefFolderConfigActivity.launch(this, account.getId());
    }

    /**
     * 已删除邮件
     * 
     * @param v
     */
    public void onDeletedMailsConfigClick(View v) {
        PrefDeletedMailsConfigActivity.launch(this, account.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (autoSyncItem != null) {
            autoSyncItem.setSummary(getString(SyncUtils.getSyncPolicyResId(account)));
        }
    }

    @Override
    public void logError() {
        Logger2.error(TAG, a.auu.a_2.c(""));
    }
}
