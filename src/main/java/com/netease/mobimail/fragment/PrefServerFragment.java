/*
 * Shows and edits an account's receive (IMAP) and send (SMTP) server settings inside either
 * MailPreferenceExActivity or ServerConfigActivity, and the host activity type decides which
 * account is loaded and which buttons and fields appear. onCreateView binds the two
 * PrefBlockContainer blocks and registers this fragment as their change listener. init then fills
 * the items from the account and sets isInited, so later edits can enable the finish button.
 * Tapping finish runs verify, which chains assertItems, an optional address-mismatch confirmation,
 * assertProtocol and doVerify, with dialog listeners resuming the chain. saveAndExit validates the
 * form, builds a new MailAccount from it and copies that onto the hosted account.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.activity.ServerConfigActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.account.MailActions;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.LoadingDialog;
import com.netease.mobimail.widget.PrefBlockContainer;
import com.netease.mobimail.widget.PrefChangeListener;
import com.netease.mobimail.widget.PrefEditItem;
import com.netease.mobimail.widget.PrefSwitchItem;

/**
 * app设置--账户服务器设置
 */
public final class PrefServerFragment extends BaseFragment implements PrefChangeListener {

    /**
     * Account e-mail address: hidden and disabled when hosted by MailPreferenceExActivity,
     * editable otherwise, and the first field assertItems checks.
     */
    private EditText mEdtMailAddr;

    /**
     * Receive port text, parsed with Integer.parseInt in doVerify and saveAndExit; a non-numeric
     * value aborts either one with an invalid-port dialog.
     */
    PrefEditItem mItemPortRecv;

    private PrefEditItem mItemServerAddressRecv;

    private PrefEditItem mItemAccountRecv;

    private PrefEditItem mItemPasswordRecv;

    private PrefSwitchItem mItemSSLRecv;

    PrefEditItem mItemPortSend;

    private PrefEditItem mItemServerAddressSend;

    private PrefEditItem mItemAccountSend;

    private PrefEditItem mItemPasswordSend;

    private PrefSwitchItem mItemSSLSend;

    /**
     * Assigned only by showProgress(true); showProgress(false) dismisses it only when it exists
     * and is still showing.
     */
    private LoadingDialog mProgressDialog;

    /**
     * Receive-section heading, hidden in MailPreferenceExActivity and also used by init as a focus
     * target so no edit item starts focused.
     */
    private TextView mTvRecvConfig;

    /**
     * Inflater context captured in onCreateView; every host-specific branch tests its type, so
     * code run before onCreateView sees null, matches no host and getAccount returns null.
     */
    Context mContext;

    /**
     * onChange acts only while this is true; init clears it first and sets it again only after an
     * account has been loaded into the items.
     */
    private boolean isInited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();

        View root = inflater.inflate(R.layout.pref_server, container, false);

        mTvRecvConfig = (TextView) root.findViewById(R.id.tv_recv_config);

        // Both blocks reuse the same child ids, so each lookup is scoped to its own block
        // container rather than to root.
        PrefBlockContainer recvConfigBlock = (PrefBlockContainer) root.findViewById(R.id.pref_config_recv);
        mItemServerAddressRecv = (PrefEditItem) recvConfigBlock.findViewById(R.id.item_server_address);
        mItemAccountRecv = (PrefEditItem) recvConfigBlock.findViewById(R.id.item_account);
        mItemPasswordRecv = (PrefEditItem) recvConfigBlock.findViewById(R.id.item_password);
        mItemPortRecv = (PrefEditItem) recvConfigBlock.findViewById(R.id.item_port);
        mItemSSLRecv = (PrefSwitchItem) recvConfigBlock.findViewById(R.id.item_ssl);

        PrefBlockContainer sendConfigBlock = (PrefBlockContainer) root.findViewById(R.id.pref_config_send);
        mItemServerAddressSend = (PrefEditItem) sendConfigBlock.findViewById(R.id.item_server_address);
        mItemAccountSend = (PrefEditItem) sendConfigBlock.findViewById(R.id.item_account);
        mItemPasswordSend = (PrefEditItem) sendConfigBlock.findViewById(R.id.item_password);
        mItemPortSend = (PrefEditItem) sendConfigBlock.findViewById(R.id.item_port);
        mItemSSLSend = (PrefSwitchItem) sendConfigBlock.findViewById(R.id.item_ssl);

        mEdtMailAddr = (EditText) root.findViewById(R.id.edt_mailaddr);

        // Only the edit items report changes to onChange; the SSL switches get their own listeners
        // in init.
        mItemServerAddressRecv.setOnChangeListener(this);
        mItemAccountRecv.setOnChangeListener(this);
        mItemPasswordRecv.setOnChangeListener(this);
        mItemPortRecv.setOnChangeListener(this);

        mItemServerAddressSend.setOnChangeListener(this);
        mItemAccountSend.setOnChangeListener(this);
        mItemPasswordSend.setOnChangeListener(this);
        mItemPortSend.setOnChangeListener(this);

        // init writes into every bound view, so it must run after all the lookups above.
        init();

        return root;
    }

    @Override
    public void onReInit() {
        this.init();
    }

    /**
     * Sets up the fields for the host type, then copies the account's values into the form; with
     * no account the items keep their previous content and isInited stays false.
     */
    public void init() {
        isInited = false;

        boolean isEdit = false;
        boolean isCreate = false;
        // Inside MailPreferenceExActivity the address is fixed and hidden; any other host may edit
        // it.
        if (mContext instanceof MailPreferenceExActivity) {
            isCreate = true;
            mEdtMailAddr.setEnabled(false);
            mEdtMailAddr.setVisibility(View.GONE);
            mTvRecvConfig.setVisibility(View.GONE);
        } else {
            isEdit = true;
            mEdtMailAddr.setEnabled(true);
            mEdtMailAddr.setVisibility(View.VISIBLE);
        }

        // Both button calls act only for MailPreferenceExActivity, where isEdit is false, so
        // finish starts shown but disabled until onChange enables it, while cancel starts enabled.
        showFinishButton(true, isEdit, isCreate);
        showCancelButton(true, true, isCreate);

        MailAccount account = getAccount();
        if (account != null) {
            mEdtMailAddr.setText(account.getEmail());

            // Items map to account fields as follows: receive address from getDisplayName, receive
            // account from getUsername, send account from getServerDomain, send password from
            // getEncryptedPassword; doVerify and saveAndExit write back through the matching
            // setters.
            mItemServerAddressRecv.setItemContent(account.getDisplayName());
            mItemAccountRecv.setItemContent(account.getUsername());
            mItemPasswordRecv.setItemContent(account.getPassword());
            // Ports are ints turned into text by string concatenation, e.g. 993 becomes "993".
            mItemPortRecv.setItemContent(""+ account.getImapPort());
            mItemSSLRecv.setSwitchState(account.isSsl());

            mItemServerAddressSend.setItemContent(account.getSmtpServer());
            mItemAccountSend.setItemContent(account.getServerDomain());
            mItemPasswordSend.setItemContent(account.getEncryptedPassword());
            mItemPortSend.setItemContent(""+ account.getPort());
            mItemSSLSend.setSwitchState(account.isStartTls());

            // Each switch listener is built with the loaded account and is replaced on every init
            // call.
            mItemSSLRecv.setSwitchListener(new ServerRecvPortCallback(this, account));

            mItemSSLSend.setSwitchListener(new ServerSendPortCallback(this, account));

            mTvRecvConfig.setFocusable(true);
            mTvRecvConfig.setFocusableInTouchMode(true);
            mTvRecvConfig.requestFocus();

            isInited = true;
        }
    }

    /**
     * Asks the host activity for its account; any other or missing context yields null, which init
     * skips and setAccountData ignores.
     */
    final MailAccount getAccount() {
        if (mContext instanceof MailPreferenceExActivity) {
            MailPreferenceExActivity ctx = (MailPreferenceExActivity) mContext;
            return ctx.getCurrentAccount();
        } else if (mContext instanceof ServerConfigActivity) {
            ServerConfigActivity ctx = (ServerConfigActivity) mContext;
            return ctx.getAccount();
        }
        return null;
    }

    /**
     * Checks the address and the eight items for emptiness in form order, stopping at the first
     * failure, then requires the two passwords to match exactly; the single message goes into an
     * alert dialog and false is returned. Ports are only checked for emptiness here, not for
     * digits.
     */
    private boolean assertItems() {
        String error = null;
        if (TextUtils.isEmpty((mEdtMailAddr.getText().toString()))) {
            error = "帐号地址不能为空";
        } else if (TextUtils.isEmpty(mItemServerAddressRecv.getItemContent())) {
            error = "IMAP服务器地址不能为空";
        } else if (TextUtils.isEmpty(mItemAccountRecv.getItemContent())) {
            error = "IMAP帐号不能为空";
        } else if (TextUtils.isEmpty(mItemPasswordRecv.getItemContent())) {
            error = "IMAP密码不能为空";
        } else if (TextUtils.isEmpty(mItemPortRecv.getItemContent())) {
            error = "IMAP端口不能为空";
        } else if (TextUtils.isEmpty(mItemServerAddressSend.getItemContent())) {
            error = "SMTP服务器地址不能为空";
        } else if (TextUtils.isEmpty(mItemAccountSend.getItemContent())) {
            error = "SMTP帐号不能为空";
        } else if (TextUtils.isEmpty(mItemPasswordSend.getItemContent())) {
            error = "SMTP密码不能为空";
        } else if (TextUtils.isEmpty(mItemPortSend.getItemContent())) {
            error = "SMTP端口不能为空";
        } else if (!TextUtils.equals(mItemPasswordRecv.getItemContent(), mItemPasswordSend.getItemContent())) {
            error = "IMAP与SMTP服务器密码不一致";
        }
        if (error != null) {
            UiUtils.showAlertDialog(mContext, false, null, error, new ServerDismissListenerB(this));
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh MailAccount from the form without touching the hosted account, marks it
     * login-failed before testing, and hands it to MailActions.run with a ServerVerifyCallback.
     * The progress dialog appears only after both ports parse, so an invalid port never leaves it
     * open.
     */
    final void doVerify() {
        final MailAccount newAccount = new MailAccount(mEdtMailAddr.getText().toString(), mItemPasswordRecv.getItemContent().toString());
        newAccount.setLoginFailed();

        newAccount.setDisplayName(mItemServerAddressRecv.getItemContent().toString());
        newAccount.setUsername(mItemAccountRecv.getItemContent().toString());
        newAccount.setSsl(mItemSSLRecv.getSwitchState());

        newAccount.setSmtpServer(mItemServerAddressSend.getItemContent().toString());
        newAccount.setServerDomain(mItemAccountSend.getItemContent().toString());
        newAccount.setStartTls(mItemSSLSend.getSwitchState());

        try {
            // Both ports are parsed in one try block, so e.g. a receive port of "99a" aborts
            // before the send port is read.
            newAccount.setImapPort(Integer.parseInt(mItemPortRecv.getItemContent().toString()));
            newAccount.setPort(Integer.parseInt(mItemPortSend.getItemContent().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            UiUtils.showAlertDialog(mContext, false, null, "无效的端口号", new ServerDismissListenerC(this));
            return;
        }

        showProgress(true);

        MailActions.run(newAccount, false, null, new ServerVerifyCallback(this, newAccount));
    }

    /**
     * Warns when the receive address looks like a POP host, meaning its lowercase form contains
     * "pop." or "pop3." anywhere, so "POP.example.com" or "mail.pop3.net" both trip it. The user
     * can continue to doVerify through DoVerifyDialogListener or cancel.
     */
    final void assertProtocol() {
        boolean error = false;
        String recvServer = mItemServerAddressRecv.getItemContent().toString().toLowerCase();
        if (recvServer.contains("pop.") || recvServer.contains("pop3.")) {
            error = true;
        }

        if (error) {
            String errorInfo = mItemServerAddressRecv.getItemContent().toString() + "可能不是IMAP服务器地址，是否继续验证";
            UiUtils.showTwoFieldDialog(mContext, false, null, errorInfo, "继续", "取消", new DoVerifyDialogListener(this), new ServerCancelDialogListener(this));
        } else {
            doVerify();
        }
    }

    public void verify() {
        if (!assertItems()) {
            return;
        }

        boolean error = false;
        String mailAddr = mEdtMailAddr.getText().toString().toLowerCase();
        String recvServer = mItemServerAddressRecv.getItemContent().toString().toLowerCase();
        String recvName = mItemAccountRecv.getItemContent().toString().toLowerCase();
        if (recvName.contains("@") && !mailAddr.equals(recvName)) {
            error = true;
        }

        if (error) {
            String errorInfo = "确定对" + mEdtMailAddr.getText().toString() + "进行验证";
            UiUtils.showConfirmDialog(mContext, false, null, errorInfo, new AssertProtocolDialogListener(this), new ServerCloseDialogListener(this));
        } else {
            assertProtocol();
        }
    }

    /**
     * Copies every server field from src onto dst and does nothing if either is null; when
     * updateImmediately is true, dst is then passed to UICommand.deleteAccountCleanup.
     */
    final void setAccountData(MailAccount src, MailAccount dst, boolean updateImmediately) {
        if (src == null || dst == null) {
            return;
        }

        dst.setEmail(src.getEmail());
        dst.setLoginState(src.getLoginState());
        dst.setDisplayName(src.getDisplayName());
        dst.setUsername(src.getUsername());
        dst.setPassword(src.getPassword());
        dst.setImapPort(src.getImapPort());
        dst.setSsl(src.isSsl());
        dst.setSmtpServer(src.getSmtpServer());
        dst.setServerDomain(src.getServerDomain());
        dst.setEncryptedPassword(src.getEncryptedPassword());
        dst.setPort(src.getPort());
        dst.setStartTls(src.isStartTls());
        if (updateImmediately) {
            UICommand.deleteAccountCleanup(dst);
        }
    }

    /**
     * Builds the account from the form the same way doVerify does, but without setLoginFailed and
     * without a server test. The result is copied onto the hosted account, and only a
     * ServerConfigActivity host is then closed.
     */
    public void saveAndExit() {
        if (!assertItems()) {
            return;
        }

        final MailAccount newAccount = new MailAccount(mEdtMailAddr.getText().toString(), mItemPasswordRecv.getItemContent().toString());
        newAccount.setDisplayName(mItemServerAddressRecv.getItemContent().toString());
        newAccount.setUsername(mItemAccountRecv.getItemContent().toString());
        newAccount.setSsl(mItemSSLRecv.getSwitchState());

        newAccount.setSmtpServer(mItemServerAddressSend.getItemContent().toString());
        newAccount.setServerDomain(mItemAccountSend.getItemContent().toString());
        newAccount.setStartTls(mItemSSLSend.getSwitchState());

        try {
            newAccount.setImapPort(Integer.parseInt(mItemPortRecv.getItemContent().toString()));
            newAccount.setPort(Integer.parseInt(mItemPortSend.getItemContent().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            UiUtils.showAlertDialog(mContext, false, null, "无效的端口号", new ServerDismissListenerA(this));
            return;
        }

        // If orgAccount is null, setAccountData returns at once and the form values are not stored
        // anywhere.
        MailAccount orgAccount = getAccount();
        setAccountData(newAccount, orgAccount, true);

        if (mContext != null && mContext instanceof ServerConfigActivity) {
            ServerConfigActivity ctx = (ServerConfigActivity) mContext;
            ctx.onBackPressed();
        }
    }

    @Override
    public void onBeforeGoBack() {
        // Hides both toolbar buttons and the soft keyboard before leaving.
        this.showFinishButton(false, true, true);
        this.showCancelButton(false, true, true);

        UiUtils.hideSoftKeyboard(mContext, this.getView());
    }

    @Override
    public void onFinishClicked() {
        this.verify();
    }

    @Override
    public void onCanceled () {
        // Both known host types are sent back; any other context is ignored.
        if (mContext != null) {
            if (mContext instanceof MailPreferenceExActivity) {
                MailPreferenceExActivity ctx = (MailPreferenceExActivity) mContext;
                ctx.onBackPressed();
            } else if (mContext instanceof ServerConfigActivity) {
                ServerConfigActivity ctx = (ServerConfigActivity) mContext;
                ctx.onBackPressed();
            }
        }
    }

    final void showFinishButton(boolean show, boolean enable, boolean changed) {
        if (mContext != null && mContext instanceof MailPreferenceExActivity) {
            MailPreferenceExActivity ctx = (MailPreferenceExActivity) mContext;
            ctx.showFinishButton(show, enable, changed);
        }
    }

    private void showCancelButton(boolean show, boolean enable, boolean changed) {
        if (this.mContext != null && this.mContext instanceof MailPreferenceExActivity) {
            MailPreferenceExActivity ctx = (MailPreferenceExActivity) this.mContext;
            ctx.showCancelButton(show, enable, changed);
        }
    }

    /**
     * Each show call creates a new dialog and overwrites the reference, so only the latest one can
     * be dismissed here.
     */
    final void showProgress(boolean show) {
        if (show) {
            mProgressDialog = LoadingDialog.show(mContext, null, this.getString(R.string.verify_wait), false);
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * After init, any item change enables the finish button in MailPreferenceExActivity, or calls
     * showFinishButton on a ServerConfigActivity host.
     */
    @Override
    public void onChange() {
        if (isInited) {
            showFinishButton(true, true, false);

            if (mContext != null && mContext instanceof ServerConfigActivity) {
                ServerConfigActivity ctx = (ServerConfigActivity) mContext;
                ctx.showFinishButton();
            }
        }
    }
}
