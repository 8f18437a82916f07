/*
 * Asks the user to re-authenticate an account in a dialog shown over a transparent activity.
 * start() sets two extras. "password_error" chooses between a password prompt and a server-address
 * notice, and "account_address" names the account. In password mode, OK hides the keyboard, checks
 * the password, swaps the dialog for a wait dialog, stores the password on the account and starts
 * a login whose outcome goes to loginListener. onDestroy closes whichever dialogs are still open.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.module.account.MailActions;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ClearButtonBinder;
import com.netease.mobimail.widget.LoadingDialog;

public class ReAuthActivity extends LockableActivity implements View.OnClickListener {
    private static final String TAG = "ReAuthActivity";
    private View dialogView;
    private Dialog dialog; // Dialog window
    private LoadingDialog waitDialog;
    private TextView titleText;
    EditText passwordEditor;
    private View passwordRow;
    private Button clearButton;
    private Button cancelButton;
    private Button okButton;
    private String accountAddress;
    private TextView addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's own layout is transparent; all visible content is the inflated dialog
        // view that showDialog places in a Dialog.
        setContentView(R.layout.transparent);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.reauthentication, null);
        bindViews(dialogView);
        showDialog();
    }

    private void bindViews(View v) {
        this.titleText = (TextView) v.findViewById(R.id.alert_dialog_title_content);
        this.passwordEditor = (EditText) v.findViewById(R.id.editor_password);
        this.passwordRow = v.findViewById(R.id.rl_password);
        this.clearButton = (Button) v.findViewById(R.id.button_password_clear);
        ClearButtonBinder.bind(passwordEditor, clearButton);
        this.cancelButton = (Button) v.findViewById(R.id.alert_dialog_btnCancel);
        this.okButton = (Button) v.findViewById(R.id.alert_dialog_btnOK);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.addressText = (TextView) v.findViewById(R.id.alert_dialog_title_address);
        Intent intent = getIntent();
        this.accountAddress = intent.getStringExtra("account_address");
        // In password mode the address and password row are shown with password-error texts.
        // Otherwise both are hidden and the texts point to the server settings instead.
        boolean isPasswordError = intent.getBooleanExtra("password_error", false);
        this.addressText.setVisibility((isPasswordError ? View.VISIBLE : View.GONE));
        this.passwordRow.setVisibility((isPasswordError ? View.VISIBLE : View.GONE));
        if (isPasswordError) {
            this.addressText.setText(this.accountAddress);
            this.titleText.setText(getString(R.string.auth_server_password_error));
            this.okButton.setText(getString(R.string.dialog_button_ok));
        } else {
            this.titleText.setText(getString(R.string.auth_server_address_error));
            this.addressText.setText(getString(R.string.auth_check_server));
            this.okButton.setText(getString(R.string.auth_login));
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed so neither outlives its activity window.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        if (this.waitDialog != null && this.waitDialog.isShowing()) {
            this.waitDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the dialog is showing, back closes the whole activity, not only the dialog.
        if (dialog == null || !dialog.isShowing()) {
            super.onBackPressed();
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.alert_dialog_btnCancel:
            UICommand.finishWithTransition(this);
            break;
        case R.id.alert_dialog_btnOK:
            // OK starts a login only in password-error mode; in server-error mode pressing it has
            // no effect here.
            boolean isPasswordError = this.getIntent().getBooleanExtra("password_error", false);
            if (isPasswordError) {
                this.attemptLogin();
            }
            break;
        }
    }

    private void attemptLogin() {
        // A wait dialog still on screen means a login is running, so a second press is ignored.
        if (waitDialog != null && waitDialog.isShowing()) {
            Log.i(TAG, "just wait a while pls, we are doing login");
            return;
        }
        UiUtils.hideSoftKeyboard(this, passwordEditor);
        String password = passwordEditor.getText().toString();
        
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            UiUtils.showToast(this, R.string.login_error_blank_password);
            passwordEditor.requestFocus();
            return;
        }
        Log.i(TAG, "Login start");
        // Showing the wait dialog also dismisses the re-auth dialog, so only one is on screen.
        toggleWaitDialog(true);
        // The account is looked up by the address from the intent, and the new password is stored
        // on it before the login runs.
        MailAccount account = UICommand.getAccountByName(accountAddress);
        account.updatePassword(password);
        MailActions.runWithFallback(account, false, false, null, loginListener);
    }

    // Call back after login
    private final ResultCallback loginListener = new ReAuthResultCallback(this);

    /**
     * Created with the instance, before onCreate.
     */
    DialogInterface.OnDismissListener dismissListener = new ReAuthDismissListener(this);

    // Show the re-authentication dialog
    final void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.DialogActivityTheme);
            dialog.setContentView(dialogView);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog takes 260/320 of the screen width; for example, a 720px-wide screen gives
            // 720 * 260 / 320 = 585px.
            lp.width = UiUtils.getScreenWidth(this) * 260 / 320;
            window.setAttributes(lp);
        }
        // Touching outside does not close the dialog, and a cancel goes to ReAuthCancelListener.
        // These are set on every call, and show() reuses the dialog built the first time.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new ReAuthCancelListener(this));
        dialog.show();
    }

    // Show dialog with wait text
    final void toggleWaitDialog(boolean show) {
        if (show) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            waitDialog = LoadingDialog.show(this, null, getString(R.string.login_wait), false);
        } else {
            // Call with false only after a call with true, since waitDialog is created only on
            // that branch.
            waitDialog.dismiss();
        }
    }
    
    public static void start(Context context, boolean isPasswordError, String accountAddress) {
        Intent intent = new Intent(context, ReAuthActivity.class);
        intent.putExtra("password_error", isPasswordError);
        intent.putExtra("account_address", accountAddress);
        // The context is cast to Activity, so callers must pass an Activity.
        UICommand.startActivityWithTransition((Activity) context, intent);
    }
}
