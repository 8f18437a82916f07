/*
 * Collects an email address and password, checks them against the mail domain picked through
 * selectDomain, and starts adding or re-authenticating a mail account. login() reads and checks
 * the input, then either reuses a stored MailAccount or creates one whose initial state comes from
 * authenticate(). It then posts a LoginRetryRunnable 300 ms later. The helper listener and
 * runnable classes are all built with this fragment, and several fields are package-private rather
 * than private. The loggingIn flag blocks a second login while one is running; login() and
 * showLoading(true) set it, and showLoading(false) clears it.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ChooseDomainActivity;
import com.netease.mobimail.activity.LoginActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.MailPasswordAuthActivity;
import com.netease.mobimail.adapter.AutoCompleteAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.SettingsManager;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.task.CallableTask;
import com.netease.mobimail.util.MailUtils;
import android.util.Patterns;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ClearButtonBinder;
import com.netease.mobimail.widget.LoadingDialog;

import java.util.Iterator;
import java.util.List;

/**
 * 执行用户登录
 * 
 * 提示登录过程
 */
public class LoginFragment extends Fragment {

    private static final String TAG = "LoginFragment";
    /**
     * Re-entry guard read at the top of login(); only showLoading(false) resets it to false.
     */
    private boolean loggingIn = false;
    private LoadingDialog progressDialog;
    /**
     * 管理后台的线程
     */
    CallableTask loginTask = null;
    /**
     * Attached to the progress dialog each time showLoading(true) creates one.
     */
    private DialogInterface.OnKeyListener dialogKeyListener = new LoginKeyListener(this);

    final ResultCallback loginCallback = new LoginResultCallback(this);

    /**
     * Passed to UICommand.loadMailsByFolder in onLoginSucceeded when the account was newly created
     * rather than reused.
     */
    private final PickerCallback addAccountCallback = new LoginCallback(this);
    // 登录按钮，登录界面布局内容
    Context context;
    AutoCompleteTextView emailInput;
    EditText passwordInput;
    private LinearLayout scrollContainer;

    private Button clearEmailButton;
    private Button clearPasswordButton;
    private Button loginButton;
    // 用一个空的测试框，为了将编辑框中的的focus清除
    private View focusView;
    // 保存当前输入的用户名
    String account;
    /**
     * Raw password text, not trimmed; login() may cut it to 16 characters before it reaches the
     * account.
     */
    String password;
    /**
     * Either the stored account found by address or a new one built in login(); the same object is
     * handed to the delayed LoginRetryRunnable.
     */
    MailAccount currentAccount;
    // 是否已经存在于已登录列表
    boolean existingAccount = false;
    // 作为域/LoginType，后续登录流程根据此来修改行为
    int domainType = -1;
    private AutoCompleteAdapter dropdownAdapter;
    TextView domainText;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.login_fragment, container, false);
        // Context must be taken here before bindViews, which needs it to build the dropdown
        // adapter and measure the screen.
        context = inflater.getContext();
        bindViews(root);

        return root;
    }

    private void bindViews(View root) {

        scrollContainer = (LinearLayout) root.findViewById(R.id.scroll_container);

        emailInput = (AutoCompleteTextView) root.findViewById(R.id.editor_email);
        clearEmailButton = (Button) root.findViewById(R.id.button_email_clear);
        domainText = (TextView) root.findViewById(R.id.text_domain);
        passwordInput = (EditText) root.findViewById(R.id.editor_password);
        clearPasswordButton = (Button) root.findViewById(R.id.button_password_clear);
        loginButton = (Button) root.findViewById(R.id.button_login);
        focusView = root.findViewById(R.id.textview_focus);
        dropdownAdapter = new AutoCompleteAdapter(context, R.layout.login_dropdown_item, R.id.login_dropdown_item_text, 10);
        emailInput.setAdapter(dropdownAdapter);
        // A threshold of 1 makes suggestions appear after the first typed character.
        emailInput.setThreshold(1);
        emailInput.setOnItemClickListener(dropdownItemClickListener);
        emailInput.setOnEditorActionListener(editorActionListener);
        // On large screens the dropdown is moved 10dp left and widened to the login panel width so
        // it lines up with the input box.
        if (UiUtils.isLargeScreen(context)) {
            emailInput.setDropDownHorizontalOffset(-UiUtils.dpToPx(10));
            emailInput.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.login_main_login_width));
        }
        ClearButtonBinder.bind(emailInput, clearEmailButton);
        // 如果有当前的邮箱配置，则获取当前邮箱配置
        String currentAddress = SettingsManager.getInstance().getCurrentMailAddress();
        // The saved address prefills the box only if it passes validateAccount under the current
        // domainType; with -1 that needs a well-formed address of a known domain. The saved value
        // is then cleared so later views do not refill it.
        if (!TextUtils.isEmpty(currentAddress) && validateAccount(currentAddress)) {
            emailInput.setText(currentAddress);
            SettingsManager.getInstance().setCurrentMailAddress(null);
        }

        passwordInput.setOnEditorActionListener(editorActionListener);
        ClearButtonBinder.bind(passwordInput, clearPasswordButton);

        loginButton.setOnClickListener(loginClickListener);

        // Applies a domain chosen before the view existed, because updateDomainHint returns early
        // while emailInput is still null.
        updateDomainHint();
    }

    private void updateDomainHint() {
        if (emailInput == null) {
            return;
        }
        // Every chosen domain first clears the adapter's domain list; only the vip case below sets
        // a list again.
        if (domainType > 0) {
            dropdownAdapter.setDomains(null);
        }
        // 替换不同域名的
        switch (domainType) {
            case R.id.domain_163:
                emailInput.setHint(R.string.login_email_hint_163);
                // Fixed-suffix domains show the suffix label and hide the email clear button. The
                // ent and others cases only change the hint.
                showDomainSuffix("@163.com");
                break;
            case R.id.domain_126:
                emailInput.setHint(R.string.login_email_hint_126);
                showDomainSuffix("@126.com");
                break;
            case R.id.domain_yeah:
                emailInput.setHint(R.string.login_email_hint_yeah);
                showDomainSuffix("@yeah.net");
                break;
            case R.id.domain_vip:
                emailInput.setHint(R.string.login_email_hint_vip);
                dropdownAdapter.setDomains(MailUtils.getVipMailDomains());
                break;
            case R.id.domain_qq:
                emailInput.setHint(R.string.login_email_hint_qq);
                showDomainSuffix("@qq.com");
                break;
            case R.id.domain_google:
                emailInput.setHint(R.string.login_email_hint_google);
                showDomainSuffix("@gmail.com");
                break;
            case R.id.domain_ent:
                emailInput.setHint(R.string.login_email_hint_ent);
                break;
            case R.id.domain_others:
                emailInput.setHint(R.string.login_email_hint_others);
                break;
            default:
                break;
        }
    }

    private void showDomainSuffix(CharSequence text) {
        domainText.setText(text);
        domainText.setVisibility(View.VISIBLE);
        clearEmailButton.setVisibility(View.GONE);
    }

    /**
     * Can be called before or after the view is created; updateDomainHint ignores the call while
     * the view does not exist, and bindViews applies the stored value later.
     */
    public void selectDomain(int domainType) {
        this.domainType = domainType;
        updateDomainHint();
    }

    /**
     * Valid only after onCreateView, since scrollContainer is bound in bindViews.
     */
    public void setLoginMargins(int left, int top, int right, int bottom) {
        scrollContainer.setPadding(left, top, right, bottom);
    }

    private final View.OnClickListener loginClickListener = new LoginClickListener(this);

    // 将提示的dropdown的值设置进去
    private final AdapterView.OnItemClickListener dropdownItemClickListener = new LoginItemClickListener(this);

    private final TextView.OnEditorActionListener editorActionListener = new LoginEditorActionListener(this);

    public void login() {
        if (loggingIn) {
            // 如果已经执行了登录操作，则再登录，将马上终止
            Log.i(TAG, "just wait a while pls, we are doing login");
            return;
        }
        // Hides the keyboard for both fields before any error dialog appears.
        UiUtils.hideSoftKeyboard(context, emailInput);
        UiUtils.hideSoftKeyboard(context, passwordInput);
        // The account is lowercased and trimmed; the password is kept exactly as typed.
        account = emailInput.getText().toString().toLowerCase().trim();
        password = passwordInput.getText().toString();
        // The blank account check runs first, so an empty account with an empty password shows
        // only the account error.
        if (TextUtils.isEmpty(account)) {
            UiUtils.showChoiceDialog(context, null, getString(R.string.login_error_blank_account), getString(R.string.dialog_button_ok),
                    // 出现异常后，给用户一个提示，同时重新让他输入
                    new EmailRetryDialogListener(this), null, null);
        } else if (TextUtils.isEmpty(password)) {
            UiUtils.showChoiceDialog(context, null, getString(R.string.login_error_blank_password), getString(R.string.dialog_button_ok),
                    // 出现异常后，给用户一个提示，同时重新让他输入
                    new PasswordRetryDialogListener(this), null, null);
        } else {
            normalizeAccount();
            // validateAccount may also change state here: it appends the suffix label to account,
            // or writes only the local part back into the email box.
            if (!validateAccount(account)) {
                int textId;
                // The error text depends on the chosen domain; 163, 126, yeah and others share the
                // generic auth-failure message, and an unset domain falls to the default.
                switch (domainType) {
                    case R.id.domain_163:
                    case R.id.domain_126:
                    case R.id.domain_yeah:
                    case R.id.domain_others:
                        textId = R.string.login_error_auth_fail;
                        break;
                    case R.id.domain_vip:
                        textId = R.string.login_error_notvip_account;
                        break;
                    case R.id.domain_ent:
                        textId = R.string.login_error_notent_account;
                        break;
                    case R.id.domain_qq:
                        textId = R.string.login_error_notqq_account;
                        break;
                    case R.id.domain_google:
                        textId = R.string.login_error_notgoogle_account;
                        break;
                    default:
                        textId = R.string.login_error_other_account;
                        break;
                }

                UiUtils.showChoiceDialog(context, null, getString(textId),
                        getString(R.string.dialog_button_ok),
                        new AccountRetryDialogListener(this), null, null);
                return;
            }

            // The match ignores case, and any stored account with the same email stops the login
            // with the "already exists" dialog.
            for (MailAccount mailAccount : (List<MailAccount>) UICommand.getAllAccounts()) {
                // 如果重新填入的和当前已存在的邮箱名称一致, 则提示用户该邮箱已经存在
                if (mailAccount.getEmail().equalsIgnoreCase(account)) {
                    String message = getResources().getString(R.string.add_account_error_exists);
                    UiUtils.showChoiceDialog(context, null, message, getString(R.string.dialog_button_ok), null, null, null);
                    return;
                }
            }

            Log.i(TAG, "Login start");
            UiUtils.hideSoftKeyboard(context, getView());
            // 截取过长的密码
            if (password.length() > 16 && MailUtils.isCommonMailDomain(account)) {
                password = password.substring(0, 16);
            }
            // 如果已登录列表中已经存在该账户，则直接使用
            currentAccount = UICommand.findAccountByAddress(account);
            if (currentAccount != null) {
                // For the ent domain, a stored account is accepted only while it is login-pending;
                // otherwise the not-ent error is shown and nothing is changed.
                if (domainType == R.id.domain_ent && !currentAccount.isLoginPending()) {
                    // 在已添加过的邮箱中，但实际不是自己选择的域名
                    UiUtils.showChoiceDialog(context, null, getString(R.string.login_error_notent_account), getString(R.string.dialog_button_ok),
                            // 出现异常后，给用户一个提示，同时重新让他输入
                            new ServerRetryDialogListener(this), null, null);
                    return;
                }
                // Marks the reuse path so onLoginSucceeded opens the mail center directly instead
                // of loading mails for a new account.
                existingAccount = true;
                // 设置新的密码
                currentAccount.updatePassword(password);
            } else {
                currentAccount = new MailAccount(account, password);
                authenticate(currentAccount);
            }
            // The flag is set before the delayed runnable is posted, so taps during the 300 ms
            // wait are ignored. Moving focus to the empty view takes it away from both editors.
            loggingIn = true;
            focusView.requestFocus();
            emailInput.postDelayed(new LoginRetryRunnable(this, currentAccount), 300);
        }
    }

    /**
     * Sets a new account's starting state from the chosen domain: 163, 126, yeah, vip and an unset
     * domain become logged-out, ent becomes login-pending, and qq and google become login-failed.
     * For others the state depends on whether the address is a common mail domain.
     */
    private void authenticate(MailAccount account) {
        switch (domainType) {
            case R.id.domain_163:
            case R.id.domain_126:
            case R.id.domain_yeah:
                account.setLoggedOut();
                break;
            case R.id.domain_vip:
                account.setLoggedOut();
                break;
            case R.id.domain_ent:
                account.setLoginPending();
                break;
            case R.id.domain_qq:
            case R.id.domain_google:
                account.setLoginFailed();
                break;
            case R.id.domain_others:
                if (MailUtils.isCommonMailDomain(account.getEmail())) {
                    account.setLoggedOut();
                } else {
                    account.setLoginPending();
                }
                break;
            default:
                account.setLoggedOut();
                break;
        }
    }

    /**
     * 主控处理完登录成功（大致可以进入首页了），进行一些界面显示/隐藏，以及页面跳转。
     */
    final void onLoginSucceeded() {
        // Runs before the activity cleanup and before the statistics lookup by the same account
        // name.
        UICommand.deleteAccountByName(account);
        // 在登录完成后，关掉mailcenter
        if (MailCenterActivity.getInstance() != null) {
            MailCenterActivity.getInstance().finish();
        }
        if (ChooseDomainActivity.getInstance() != null) {
            ChooseDomainActivity.getInstance().finish();
        }
        if (LoginActivity.getInstance() != null) {
            LoginActivity.getInstance().finish();
        }
        // Only the reuse path dismisses the loading dialog here. It restarts the mail center with
        // CLEAR_TOP and then finishes the host activity, which is assumed to be the context.
        if (existingAccount) {
            showLoading(false);
            // 创建完毕finish当前的界面
            Intent intent = new Intent(context, MailCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UICommand.startActivityWithTransition((Activity) context, intent);
            ((Activity) context).finish();
        } else {
            // A new account instead loads its mails with addAccountCallback and sets the
            // current-account flag.
            UICommand.loadMailsByFolder(account, addAccountCallback);
            UICommand.setCurrentAccountFlag(true);
        }
        recordLoginStatistics();
    }

    private void recordLoginStatistics() {
        // 统计登录的账户类型
        MailAccount account = UICommand.getAccountByName(this.account);
        if (account != null) {
            // The counter key comes from the account state: logged-out, then login-pending, and
            // any other state uses the external-account key.
            String loginStatus;
            if (account.isLoggedOut()) {
                loginStatus = "add-ne-account-count-status";
            } else if (account.isLoginPending()) {
                loginStatus = "add-ne-ent-account-count-status";
            } else {
                loginStatus = "add-ext-account-count-status";
            }

            String domain;
            // The domain tag is "other" only for the others domain, and "nornal" for every other
            // domainType, including -1.
            if (domainType == R.id.domain_others) {
                domain = "other";
            } else {
                domain = "nornal";
            }
            StatisticsManager.getInstance().recordCount(loginStatus, 1, domain);
        }
    }

    /**
     * 显示/隐藏登录等待对话框
     * 
     * @param show
     */
    void showLoading(boolean show) {
        if (show) {
            int resId;
            // The wait message depends on the host: verification text inside
            // MailPasswordAuthActivity, login text elsewhere.
            if (getActivity() instanceof MailPasswordAuthActivity) {
                resId = R.string.verify_wait;
            } else {
                resId = R.string.login_wait;
            }
            // Each call creates a new dialog and overwrites progressDialog. The false argument is
            // passed through to LoadingDialog.show.
            progressDialog = LoadingDialog.show(context, null, getString(resId), false);
            progressDialog.setOnKeyListener(dialogKeyListener);
            loggingIn = true;
        } else {
            // Hiding always clears loggingIn, even when no dialog exists or it is no longer
            // showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            loggingIn = false;
        }
    }

    /**
     * 验证帐号是否合法
     * 
     * 
     * @param addressText 待验证的邮件地址
     */
    private boolean validateAccount(String addressText) {
        if (domainType > 0) {
            if (addressText.contains("@")) {
                int atIndex = addressText.indexOf("@");
                String accountName = addressText.substring(0, atIndex);
                String domainName = addressText.substring(atIndex).toLowerCase().trim();
                switch (domainType) {
                    case R.id.domain_163:
                        if ("@163.com".equals(domainName)) {
                            // For fixed-suffix domains a match writes only the local part back
                            // into the box, because the suffix label already shows the domain.
                            // Validation still continues on the full address.
                            emailInput.setText(accountName);
                        } else {
                            return false;
                        }
                        break;
                    case R.id.domain_126:
                        if ("@126.com".equals(domainName)) {
                            emailInput.setText(accountName);
                        } else {
                            return false;
                        }
                        break;
                    case R.id.domain_yeah:
                        if ("@yeah.net".equals(domainName)) {
                            emailInput.setText(accountName);
                        } else {
                            return false;
                        }
                        break;
                    case R.id.domain_vip:
                        // Vip checks the whole address with isVipMailDomain. Ent, others and any
                        // other id accept any domain and rely only on the pattern check below.
                        if (!MailUtils.isVipMailDomain(addressText)) {
                            return false;
                        }
                        break;
                    case R.id.domain_qq:
                        if ("@qq.com".equals(domainName)) {
                            emailInput.setText(accountName);
                        } else {
                            return false;
                        }
                        break;
                    case R.id.domain_google:
                        if ("@gmail.com".equals(domainName)) {
                            emailInput.setText(accountName);
                        } else {
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            } else if (!TextUtils.isEmpty(domainText.getText())) {
                addressText = account = addressText + domainText.getText();
            }
            return Patterns.EMAIL_ADDRESS.matcher(addressText).matches();
        } else {
            // With no domain chosen, the address must match the email pattern and belong to a
            // known mail domain.
            if (Patterns.EMAIL_ADDRESS.matcher(addressText).matches() && MailUtils.isKnownMailDomain(addressText)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 规范化用户名
     */
    private void normalizeAccount() {
        int atIndex = account.indexOf("@");
        if (atIndex > 0) {
            String accountName = account.substring(0, atIndex);
            // vip域名规范
            if ("@vip.188.com".equals(account.substring(atIndex).trim())) {
                account = accountName + "@188.com";
            }
        }
    }

    /**
     * 找到当前界面需要切换到的邮箱。
     * <ol>
     * <li>
     * 默认得到第一个 isLoggedOut() 的账户</li>
     * <li>如果没有，则得到第一个 isLoginPending() 的账户</li>
     * <li>如果都没有，则得到第一个账户</li>
     * </ol>
     */
    private MailAccount findDefaultAccount() {
        MailAccount defaultAccount = null;
        // Scans the list up to twice in priority order. An empty list gives null.
        List<MailAccount> accountList = UICommand.getAllAccounts();

        for (MailAccount mailAccount : accountList) {
            if (mailAccount.isLoggedOut()) {
                defaultAccount = mailAccount;
                break;
            }
        }
        if (defaultAccount == null) {
            for (MailAccount mailAccount : accountList) {
                if (mailAccount.isLoginPending()) {
                    defaultAccount = mailAccount;
                    break;
                }
            }
        }
        // 如果都没有，则默认得到第一个账户
        if (defaultAccount == null) {
            Iterator<MailAccount> it = accountList.iterator();
            if (it.hasNext()) {
                defaultAccount = it.next();
            }
        }

        return defaultAccount;
    }

    /**
     * 从其他页面传来的邮箱为待鉴权的类则进行一系列处理：
     * <ol>
     * <li>禁用邮箱帐号输入框</li>
     * <li>自动填充邮箱帐号输入框</li>
     * <li>“登    录”按钮变更为“验    证”</li>
     * </ol>
     */
    public void setupForPasswordAuth() {
        // The default account's email is written into a locked box. The login button is rebound to
        // a LoginSubmitListener tied to that account, with the button text set to the verify
        // label.
        final MailAccount defaultAccount = findDefaultAccount();
        // Each widget is touched only if bindViews has already run; called before onCreateView,
        // this changes nothing on screen.
        if (emailInput != null) {
            emailInput.setText(defaultAccount.getEmail());
            emailInput.setEnabled(false);
            emailInput.setFocusable(false);
            emailInput.setFocusableInTouchMode(false);
            clearEmailButton.setEnabled(false);
            clearEmailButton.setVisibility(View.INVISIBLE);
            passwordInput.requestFocus();
        }
        if (loginButton != null) {
            loginButton.setText("验   证");
            loginButton.setOnClickListener(new LoginSubmitListener(this, defaultAccount));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK counts as a finished login; any other result is
        // ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            onLoginSucceeded();
        }
    }

    final void requestFocusDelayed(View view, long delayMillis) {
        // The focus change runs through FocusViewRunnable after the given delay, posted on the
        // view's own queue.
        view.postDelayed(new FocusViewRunnable(this, view), delayMillis);
    }

    public void cancelLogin() {
        // Does nothing when no task is held.
        if (loginTask != null) {
            // The dialog is hidden once the task is cancelled, or if it already finished; the
            // reference is dropped either way.
            if (loginTask.cancelTask() || loginTask.isDone()) {
                showLoading(false);
            }
            loginTask = null;
        }
    }

}
