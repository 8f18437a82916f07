/*
 * JavaScript interface between the registration web page and RegisterActivity. The page calls
 * onAction with a JSON string whose action field picks a handler; most handlers read a field or
 * two and post a small runnable through runOnMainThread, since calls from page script arrive on a
 * WebView worker thread rather than the main one. Only getSessionSecret returns a value. The
 * addUser action leads to createAccount, whose setup result flows through CreateAccountCallback
 * and then RegisterCallback.
 */
package com.netease.mobimail.activity;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.account.MailActions;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.NativeHelper;
import com.netease.mobimail.widget.LoadingDialog;

import org.json.JSONObject;

class RegisterJsBridge {
    final RegisterActivity activity;

    /**
     * Only the most recently shown loading dialog is kept; that is the one a later hide dismisses.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created once here and handed to loadMailsWithSync by CreateAccountCallback after setup
     * succeeds.
     */
    final PickerCallback callback;

    RegisterJsBridge(RegisterActivity activity) {
        super();
        this.activity = activity;
        this.callback = new RegisterCallback(this);
    }

    /**
     * Must stay public and annotated with JavascriptInterface for page script to reach it on
     * current Android versions.
     */
    @JavascriptInterface
    public String onAction(String params) {
        // The reply is empty for every action except getSessionSecret, for unknown actions, and
        // when parsing yields null.
        String result = "";
        JSONObject m = JsonUtils.parseJsonObject(params);
        if(m != null) {
            // optString gives an empty string for a missing action, which matches no branch.
            String v = m.optString("action");
            if("pageload".equals(v)) {
                // Unlike the other handlers, the page-load reply runs on the calling thread, not
                // through runOnMainThread.
                this.sendInitInfo(m);
            }
            else {
                if("toast".equals(v)) {
                    this.showToast(m);
                }
                else {
                    if("openUrl".equals(v)) {
                        this.openUrl(m);
                    }
                    else {
                        if("removeSessionCookie".equals(v)) {
                            this.removeSessionCookie2(m);
                        }
                        else {
                            if("showLoading".equals(v)) {
                                this.showLoading(m);
                            }
                            else {
                                if("hideLoading".equals(v)) {
                                    this.hideLoading(m);
                                }
                                else {
                                    if("addUser".equals(v)) {
                                        this.addUser(m);
                                    }
                                    else {
                                        if("alert".equals(v)) {
                                            this.showAlert(m);
                                        }
                                        else {
                                            if("quit".equals(v)) {
                                                this.quit(m);
                                            }
                                            else if("requestSms".equals(v)) {
                                                this.requestSms(m);
                                            }
                                            else if("getSessionSecret".equals(v)) {
                                                result = this.getSessionSecret(m);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }


    /**
     * Empty text is dropped here; ToastRunnable shows the rest only while shouldConfirmQuit is
     * set.
     */
    private void showToast(JSONObject m) {
        String text = m.optString("text");
        if(!TextUtils.isEmpty(text)) {
            this.activity.runOnMainThread(new ToastRunnable(this, text));
        }
    }

    /**
     * Answers page load by calling the page's init function with the phone number and fixed device
     * and product tags; any exception, including one from reading the phone number, skips the call
     * silently.
     */
    private void sendInitInfo(JSONObject m) {
        JSONObject pageload = new JSONObject();
        try {
            pageload.put("mobile", this.getPhoneNumber());
            pageload.put("device", "android");
            pageload.put("product", "mail_client");
            String init = pageload.toString();
            activity.callJavascript("init", init);
        }
        catch(Exception e) {
        }
    }

    private void openUrl(JSONObject m) {
        String url = m.optString("url");
        if(!TextUtils.isEmpty(url)) {
            this.activity.runOnMainThread(new OpenUrlRunnable(this, url));
        }
    }

    private void removeSessionCookie2(JSONObject m) {
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    private void showAlert(JSONObject m) {
        String alert = m.optString("text");
        if(!TextUtils.isEmpty(alert)) {
            this.activity.runOnMainThread(new AlertRunnable(this, alert));
        }
    }

    /**
     * Missing fields become empty strings, and createAccount then does nothing, since it needs
     * both.
     */
    private void addUser(JSONObject m) {
        String email = m.optString("email");
        String pwd = m.optString("password");
        this.activity.runOnMainThread(new AddUserRunnable(this, email, pwd));
    }

    private void showLoading(JSONObject m) {
        String text = m.optString("text");
        this.activity.runOnMainThread(new ShowLoadingRunnable(this, text));
    }

    private void hideLoading(JSONObject m) {
        this.activity.runOnMainThread(new HideLoadingRunnable(this));
    }

    private void quit(JSONObject m) {
        // The key is read as spelled, comfirm; a missing key gives false, which quits without a
        // dialog.
        boolean needComfirm = m.optBoolean("comfirm");
        this.activity.runOnMainThread(new QuitRunnable(this, needComfirm));
    }

    private void requestSms(JSONObject m) {
        this.activity.runOnMainThread(new RequestSmsRunnable(this));
    }

    /**
     * Returns the md5 helper's digest of the page's params followed by a key from native code;
     * missing params count as an empty string, so only the key is hashed.
     */
    private String getSessionSecret(JSONObject m) {
        String params = m.optString("params");
        if(TextUtils.isEmpty(params)) {
            params = "";
        }

        return CryptoUtils.md5(params + NativeHelper.getRegisterKeyFromNative());
    }

    /**
     * Runs on the main thread via AddUserRunnable. An existing account for the email gets the new
     * password; otherwise a new account is built and marked logged out. A MailException from
     * saving is only logged, so setup still starts either way.
     */
    void createAccount(String email, String password) {
        boolean newAccount = false;
        if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            MailAccount account = UICommand.getAccountByName(email);
            boolean showLoading = false;
            if(account != null) {
                account.updatePassword(password);
                showLoading = true;
            }
            else {
                account = new MailAccount(email, password);
                account.setLoggedOut();
            }

            try {
                UICommand.saveAccount(account);
            }
            catch(MailException e) {
                Log.w("RegisterActivity", "init config after regitser failed, err code :" + e.getErrorCode());
            }

            // newAccount is the inverse of showLoading: false for an updated account, true for a
            // newly built one.
            if(showLoading) {
                newAccount = false;
            }
            else {
                newAccount = true;
            }

            MailActions.runSimple(account, newAccount, new CreateAccountCallback(this, email));
        }
    }

    /**
     * Reads the line-1 number; a 14-character number starting with +86 loses that 3-character
     * prefix, e.g. "+86" followed by 11 digits leaves the 11 digits. Null becomes an empty string;
     * other formats pass through unchanged.
     */
    private String getPhoneNumber() {
        TelephonyManager tm = (TelephonyManager)this.activity.getSystemService("phone");
        String phoneNumber = tm.getLine1Number();
        if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("+86") && 14 == phoneNumber.length()) {
            phoneNumber = phoneNumber.substring(3);
        }

        if(phoneNumber == null) {
            phoneNumber = "";
        }

        return phoneNumber;
    }

    /**
     * true shows a loading dialog with the message and keeps it; false dismisses the kept dialog
     * only while it is still showing, so a hide with nothing shown does nothing.
     */
    void showLoadingDialog(boolean b, String message) {
        if(b) {
            this.loadingDialog = LoadingDialog.show(this.activity, null, message, false);
        }
        else if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }


}
