/*
 * Shows the settings screen for one mail account and sends each row's click to a dialog or to
 * another settings activity. The account is named by the string extra of the launching intent.
 * onCreate looks the account up and inflates one of two sections, depending on whether
 * MailUtils.isKnownMailDomain accepts its address. setupSettings then fills the rows of that
 * section, so it must run after the section is added. Dialog results come back through listener
 * objects built with this activity, and webmail logout reports back through the WebmailListener
 * callbacks.
 */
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
import com.netease.mobimail.command.UICommand;
import android.util.Log;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.login.PassAccountChecker;
import com.netease.mobimail.module.login.WebmailListener;
import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.LoadingDialog;
import com.netease.mobimail.widget.PrefDoubleLineItem;
import com.netease.mobimail.widget.PrefSwitchItem;

public class PrefAccountActivity extends AccountPrefBaseActivity implements WebmailListener {
    private static final String TAG = PrefAccountActivity.class.getSimpleName();
    private View deleteAccountLayout;
    PrefDoubleLineItem signatureItem;
    PrefDoubleLineItem senderNameItem;
    /**
     * Looked up once in onCreate and read by every click handler; the handlers assume the lookup
     * found an account.
     */
    MailAccount account;
    MailAccount mirrorAccount;
    LoadingDialog deleteAccountDialog;
    LoadingDialog senderNameDialog;
    private TextView webmailLogoutView;
    private PrefDoubleLineItem autoSyncItem;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_account_settings);

        // The account name from the intent is both the lookup key and the action bar title.
        String accountId = getIntent().getStringExtra(a.auu.a_2.c(""));
        account = UICommand.getAccountByName(accountId);

        actionBar = getSupportActionBar();
        actionBar.setTitle(accountId);
        
        // The container's view id is stored as an integer resource rather than an R.id constant,
        // so that resource decides which view receives the per-domain section.
        LinearLayout contentLayout = (LinearLayout) findViewById(getResources().getInteger(R.integer.pref_content_layout_id));

        // Known-domain accounts get the section with server settings, account deletion and webmail
        // logout; any other address gets the external-domain section, and then webmailLogoutView
        // and deleteAccountLayout stay null.
        if (MailUtils.isKnownMailDomain(account.getEmail())) {
            View mailSettingsView = LayoutInflater.from(this).inflate(R.layout.pref_account_settings_netease, null);

            // The server configuration row keeps the visibility the layout gives it and is forced
            // visible only when the account's last login failed.
            if (account.isLoginFailed()) {
                View serverView = mailSettingsView.findViewById(R.id.server_config_layout);
                serverView.setVisibility(View.VISIBLE);
            }

            deleteAccountLayout = mailSettingsView.findViewById(R.id.layout_delete_account);
            webmailLogoutView = (TextView) mailSettingsView.findViewById(R.id.tv_webmail_logout);

            MailAccount account2 = UICommand.getAccountByName(accountId);
            String id = account2.getWebmailToken();
            // The logout entry is offered only while a webmail token is stored; a null or empty
            // token hides it.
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

        // Runs after addView because the rows it looks up by id live in the section just added.
        setupSettings();
    }

    /**
     * Fills the rows of whichever section onCreate added, repeating onCreate's isKnownMailDomain
     * test so each branch touches only the rows of the inflated section.
     */
    private void setupSettings() {
        signatureItem = (PrefDoubleLineItem) findViewById(R.id.signature_item);
        signatureItem.setItemTitle(getString(R.string.pref_account_config_signature));
        signatureItem.setItemSubTitle(account.getLocalSignature());

        if (MailUtils.isKnownMailDomain(account.getEmail())) {
            PrefSwitchItem useWebSignatureItem = (PrefSwitchItem) findViewById(R.id.use_web_signature_item);
            final LinearLayout useMobileSignatureArea = (LinearLayout) findViewById(R.id.signature_area);
            // The web-signature switch mirrors isDefaultAccount, and while it is on the local
            // signature area is hidden; WebSignatureToggleListener is handed that area along with
            // this activity.
            boolean isUse = account.isDefaultAccount();
            useWebSignatureItem.setSwitchState(isUse);
            if (isUse)
                useMobileSignatureArea.setVisibility(View.GONE);
            useWebSignatureItem.setSwitchListener(new WebSignatureToggleListener(this, useMobileSignatureArea));
        } else {
            senderNameItem = (PrefDoubleLineItem) findViewById(R.id.sender_name_item);
            senderNameItem.setItemSubTitle(account.getCurrentIdentity().getDisplayName());

            LinearLayout folderLayout = (LinearLayout) findViewById(R.id.folder_layout);
            LinearLayout deletedMailsLayout = (LinearLayout) findViewById(R.id.deleted_mails_layout);
            LinearLayout autoSyncLayout = (LinearLayout) findViewById(R.id.auto_sync_layout);
            // Every account of this app is an IMAP account (MailAccount knows no POP3 or
            // ActiveSync kind), so its folders are set up and the deleted-mail (POP3) and
            // auto-sync (ActiveSync) rows stay hidden.
            folderLayout.setVisibility(View.VISIBLE);
            deletedMailsLayout.setVisibility(View.GONE);
            autoSyncLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 自动同步
     * 
     * @param v
     */
    public void onAutoSyncClick(View v) {
        PrefAutoSyncMailActivity.launch(this, account.getEmail());
    }

    /**
     * 发件人名称 修改点击
     * 
     * @param v
     */
    public void onSenderNameClick(View v) {
        // The input dialog is prefilled with the current identity's display name and reports to
        // SenderNameInputCallback; its two boolean flags are true, false here, the reverse of
        // onSignatureClick's.
        UiUtils.showInputDialog(this, getString(R.string.pref_account_config_sender_name), null,
                getString(R.string.pref_sender_name_desc), getString(R.string.pref_save), getString(R.string.cancel),
                account.getCurrentIdentity().getDisplayName(), true, false, null,
                new SenderNameInputCallback(this));
    }


    public void onDeleteAccountClick(View v) {
        // Nothing is deleted here: the dialog only asks for confirmation, and
        // DeleteAccountConfirmListener handles the confirming choice.
        UiUtils.showChoiceDialog(this, null, getString(R.string.pref_delete_account_confirm),
                getString(R.string.pref_delete_account), new DeleteAccountConfirmListener(this), getString(R.string.cancel),
                null);
    }

    /* 退出网易邮箱 */
    private void logoutWebmail(String accountId) {
        // A null or empty name returns at once. Otherwise the account is looked up again by name,
        // and logout starts only when a webmail token exists; this activity is registered as the
        // listener, so onLogoutFinished is called back when it completes.
        if (TextUtils.isEmpty(accountId)) {
            return;
        }

        String sid = UICommand.getAccountByName(accountId).getWebmailToken();
        if (!TextUtils.isEmpty(sid)) {
            PassAccountChecker checker = new PassAccountChecker(this);
            checker.setLogoutListener(this);
            checker.logout(accountId, UICommand.getAccountByName(accountId).getAccountId(), sid, (Activity) null);
        }

    }

    /**
     * 邮件签名点击
     * 
     * @param v
     */
    public void onSignatureClick(View v) {
        UiUtils.showInputDialog(this, getString(R.string.pref_account_config_signature), null, null,
                getString(R.string.pref_save), getString(R.string.cancel), account.getLocalSignature(), false, true,
                null, new SignatureInputCallback(this));
    }

    /**
     * 服务器设置点击
     * 
     * @param v
     */
    public void onServerConfigClick(View v) {
        // Passes the identity's display name, the address and the stored password; the leading 1
        // is forwarded unchanged to ServerConfigActivity.start.
        ServerConfigActivity.start(this, 1, account.getCurrentIdentity().getDisplayName(), account.getEmail(), account.getPassword());
    }
    
    /**
     * 文件夹设置
     * 
     * @param v
     */
    public void onFolderConfigClick(View v) {
        PrefFolderConfigActivity.launch(this, account.getEmail());
    }

    /**
     * 已删除邮件
     * 
     * @param v
     */
    public void onDeletedMailsConfigClick(View v) {
        PrefDeletedMailsConfigActivity.launch(this, account.getEmail());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check keeps resume from failing while no row is bound to autoSyncItem; once one
        // is, its subtitle is refreshed on every resume, so a policy changed elsewhere shows on
        // return.
        if (autoSyncItem != null) {
            autoSyncItem.setItemSubTitle(getString(SyncUtils.getSyncPolicyResId(account)));
        }
    }

    @Override
    public void onLogoutFinished() {
        // Hides the logout entry once the logout started in logoutWebmail reports completion.
        webmailLogoutView.setVisibility(View.GONE);
    }

    @Override
    public void logError() {
        Log.e(TAG, a.auu.a_2.c(""));
    }
}
