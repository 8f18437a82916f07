/*
 * Runs account registration as an HTML page bundled in the app assets and loaded into a
 * JavaScript-enabled WebView. The page calls back through a bridge named "mail", and Java calls
 * into the page through callJavascript, which posts each call to the UI thread. pauseSync and
 * resumeSync register and unregister SMS handling on the mail service. fillVerifyCode and
 * onDestroy both end with the unregister call. Back does not close the screen directly; it asks
 * the page about quitting, and showQuitDialog offers the exit choice.
 */
package com.netease.mobimail.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.netease.mobimail.R;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.service.MobiMailService;
import com.netease.mobimail.util.UiUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class RegisterActivity extends LockableActivity {
    private static RegisterActivity instance = null;
    private ImageButton backButton;
    WebView webView;
    /**
     * Set true in onCreate and false in onDestroy.
     */
    boolean isActive = true;

    boolean shouldConfirmQuit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initViews();
        instance = this;
        this.isActive = true;
    }

    @Override
    public void onDestroy() {
        this.resumeSync();
        this.isActive = false;
        // The static reference is cleared only if it still points to this activity, so a newer
        // instance is not cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.topbar_ibtn_back);
        this.webView = (WebView) findViewById(R.id.register_webview);
        this.backButton.setOnClickListener(new RegisterBackClickListener(this));
        this.configureWebView();
        this.loadRegisterPage();
    }

    private void loadRegisterPage() {
        try {
            InputStream in = this.getAssets().open("register/register.html");
            String html = FileManager.readStreamToString(in, -1);
            // The HTML is given a fixed https base URL so the page's relative URLs and origin
            // resolve against it. An IOException is swallowed, which leaves the WebView empty.
            this.webView.loadDataWithBaseURL("https://ssl.mail.example", html, "text/html", "utf-8", (String) null);

            in.close();
        } catch (IOException e) {
        }

    }

    private void configureWebView() {
        if (this.webView != null) {
            WebSettings setting = this.webView.getSettings();
            setting.setDefaultTextEncodingName("utf-8");
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            setting.setUseWideViewPort(true);
            setting.setLoadWithOverviewMode(true);
            // JavaScript and DOM storage are needed by the bundled page and its "mail" bridge.
            // Password and form-data saving are turned off.
            setting.setJavaScriptEnabled(true);
            setting.setSupportZoom(false);
            setting.setBuiltInZoomControls(false);
            setting.setSavePassword(false);
            setting.setSaveFormData(false);
            setting.setDomStorageEnabled(true);
            setting.setCacheMode(1);
            // 2097152 bytes is 2 * 1024 * 1024, a 2 MiB app cache.
            setting.setAppCacheMaxSize(2097152L);
            setting.setAllowFileAccess(true);
            setting.setAppCacheEnabled(true);
            this.webView.setVerticalScrollBarEnabled(true);
            this.webView.setHorizontalScrollBarEnabled(true);
            this.webView.setScrollBarStyle(33554432);
            this.webView.setWebViewClient(new RegisterWebViewClient(this));
            this.webView.addJavascriptInterface(new RegisterJsBridge(this), "mail");
        }

    }

    /**
     * Sends {"code": code} to the page's fillVerifyCode function and then unregisters SMS
     * handling. The unregister runs even if building the JSON fails.
     */
    public void fillVerifyCode(String code) {
        JSONObject data = new JSONObject();

        try {
            data.put("code", code);
            this.callJavascript("fillVerifyCode", data.toString());
        } catch (Exception e) {
        }

        this.resumeSync();
    }

    /**
     * shouldConfirmQuit is cleared before the page is asked through its shouldComfirmQuit
     * function, which gets an empty argument.
     */
    public void requestQuitConfirm() {
        this.shouldConfirmQuit = false;
        this.callJavascript("shouldComfirmQuit", "");
    }

    final void callJavascript(String method, String arguments) {
        // The call is queued on the main thread, because WebView must be used from the UI thread.
        this.runOnMainThread(new RegisterJsActionRunnable(this, method, arguments));
    }

    void runOnMainThread(Runnable runnable) {
        // The runnable runs inside a GuardedRunnable that holds this activity.
        this.runOnUiThread(new GuardedRunnable(this, runnable));
    }

    public void pauseSync() {
        MobiMailService.getInstance().registerSms();
    }

    public void resumeSync() {
        MobiMailService.getInstance().unregisterSms();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; the page is asked first.
        requestQuitConfirm();
    }

    final void showQuitDialog() {
        // Choosing exit goes to FinishOnConfirmListener; cancelling goes to
        // DismissAndMarkListener.
        UiUtils.showChoiceDialog(this, (CharSequence) null, "是否退出注册？", "退出", new FinishOnConfirmListener(this), "取消", new DismissAndMarkListener(this));
    }
}
