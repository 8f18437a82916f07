/*
 * Lets the user edit the display name of the current identity of the host's current account. The
 * host must be a MailPreferenceExActivity. init fills the field, turns on the host's save and
 * cancel buttons and parks focus on the instruction text, and onReInit repeats it. onBeforeGoBack
 * reverses the button changes and hides the keyboard. onFinishClicked does the save: empty input
 * just goes back, accounts without a failed login go through an asynchronous call behind a loading
 * dialog, and login-failed accounts get the name set directly.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.LoadingDialog;

/**
 * 修改当前账号的发件人名称
 * 
 */
public final class PrefSenderFragment extends BaseFragment {

    private EditText mEdtSender;
    private TextView mTvInstruction;

    LoadingDialog mProgressDialog;

    MailPreferenceExActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pref_sender, container, false);

        mActivity = (MailPreferenceExActivity) inflater.getContext();

        // 初始化控件
        mTvInstruction = (TextView) rootView.findViewById(R.id.tv_instruction);
        mEdtSender = (EditText) rootView.findViewById(R.id.pref_sender_edit);
        mEdtSender.setHint("发件人名称");

        init();

        mTvInstruction.setText(mActivity.getString(R.string.pref_sender_static_text));

        mEdtSender.addTextChangedListener(new SenderNameTextWatcher(this));

        return rootView;
    }

    private void init() {
        MailAccount account = mActivity.getCurrentAccount();
        mEdtSender.setText(account.getCurrentIdentity().getDisplayName());

        mActivity.showSaveButton(true, false, true);
        mActivity.showCancelButton(true, true, true);

        // Focus goes to the instruction text so the edit field does not start out focused.
        mTvInstruction.setFocusable(true);
        mTvInstruction.setFocusableInTouchMode(true);
        mTvInstruction.requestFocus();
    }

    @Override
    public void onReInit() {
        init();
    }

    @Override
    public void onBeforeGoBack() {
        mActivity.showSaveButton(false, true, true);
        mActivity.showCancelButton(false, true, true);
        UiUtils.hideSoftKeyboard(mActivity, mEdtSender);
    }

    @Override
    public void onFinishClicked() {
        MailAccount account = mActivity.getCurrentAccount();
        String newName = mEdtSender.getText().toString();
        // An empty name saves nothing and just leaves the screen.
        if (!TextUtils.isEmpty(newName)) {
            if (!account.isLoginFailed()) {
                // Any dialog still held from an earlier tap is dismissed before a new one is
                // shown, so at most one dialog is referenced.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mProgressDialog = LoadingDialog.show(mActivity, null, mActivity.getString(R.string.pref_sender_name_saving),
                        false, false);
                // This method does not dismiss the dialog; the callback is handed the fragment,
                // the account and the new name.
                UICommand.loadMailDetailTask(account, newName, new SenderSaveCallback(this, account, newName));
            } else {
                // For a login-failed account the name is set on the identity here, without a
                // dialog, before UICommand.deleteAccountCleanup runs and the screen closes.
                account.getCurrentIdentity().setDisplayName(newName);
                UICommand.deleteAccountCleanup(account);
                mActivity.onBackPressed();
            }
        } else {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onCanceled() {
        mActivity.onBackPressed();
    }

}
