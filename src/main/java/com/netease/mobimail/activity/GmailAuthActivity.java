/*
 * Runs a web authorization flow for a mail account in a ProgressWebView with a fresh cookie jar.
 * initViews reads the intent extras, then either fetches the authorization URL through an
 * AuthUrlTask for a new account or posts a runnable that loads it directly. The web client reports
 * back through the AuthCallback methods. When returnResultOnly is set, a received token or
 * redirect value is returned to the caller with the email and the activity finishes. Teardown
 * dismisses the loading dialog, releases the web auth manager, clears WebView data, records a
 * statistic and cancels any running session.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.auth.AuthCallback;
import com.netease.mobimail.module.auth.AuthSession;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.module.web.WebAuthManager;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.util.WebViewUtil;
import com.netease.mobimail.widget.LoadingDialog;
import com.netease.mobimail.widget.ProgressWebView;

import common.text.StringDecoder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GmailAuthActivity extends BaseActivity implements AuthCallback {

    ProgressWebView webView;
    LoadingDialog loadingDialog;
    ImageView backgroundView;
    /**
     * Set only at the end of onDestroy, after the auth session has been cancelled.
     */
    boolean destroyed = false;
    private ProgressBar progressBar;
    private boolean isNewAccount = true;
    String email;
    String authToken;
    String pendingUrl;
    String pendingCode;
    private WebAuthManager webAuthManager = null;
    AuthSession authSession;
    private boolean forceReauth;
    private boolean returnResultOnly;

    // /////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////// 生命周期////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gmail_auth_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLoading(false);
        if (webAuthManager != null)
            webAuthManager.release();

        // Failures while clearing WebView data are only logged, so the statistics and session
        // cancellation below still run.
        try {
            WebViewUtil.clear(this);
        } catch (Exception e) {
            Log.e(StringDecoder.decode(""),
                    StringDecoder.decode("") + e.getMessage());
        }

        // Both branches count one event with the email attached and differ only in the event name.
        if (isNewAccount) {
            StatisticsManager.getInstance().recordCount(StringDecoder.decode(""),
                    1, new Object[] {
                            email
                    });
        } else {
            StatisticsManager.getInstance().recordCount(StringDecoder.decode(""),
                    1, new Object[] {
                            email
                    });
        }

        if (authSession != null) {
            authSession.cancel();
        }

        destroyed = true;
    }

    private void initViews() {
        webView = (ProgressWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        webView.setProgressBar(progressBar);
        configureWebView(webView);

        Intent intent = getIntent();
        boolean newAccount = intent.getBooleanExtra(StringDecoder.decode(""), false);
        String authUrl = intent.getStringExtra(StringDecoder.decode(""));
        email = intent.getStringExtra(StringDecoder.decode(""));
        authToken = intent.getStringExtra(StringDecoder.decode(""));
        returnResultOnly = intent.getBooleanExtra(StringDecoder.decode(""),
                false);
        forceReauth = intent.getBooleanExtra(StringDecoder.decode(""), false);

        // A new account gets its URL from an asynchronous task. Otherwise post defers the load to
        // the view's message queue, so it runs after initViews returns.
        if (newAccount) {
            new AuthUrlTask(this, authUrl).execute((Object[]) new Void[0]);
        } else {
            webView.post(new LoadAuthUrlRunnable(this, authUrl));
        }
        backgroundView.setVisibility(View.VISIBLE);

        if (newAccount) {
            StatisticsManager.getInstance().recordCount(StringDecoder.decode(""),
                    1, new Object[] {
                            email
                    });
        } else {
            StatisticsManager.getInstance().recordCount(StringDecoder.decode(""),
                    1, new Object[] {
                            email
                    });
        }
    }

    private void configureWebView(WebView webView) {
        // CookieSyncManager must exist before CookieManager is used on older releases, and
        // removing all cookies keeps an earlier sign-in's session from being sent.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        WebSettings settings = webView.getSettings();

        settings.setDefaultTextEncodingName(StringDecoder.decode(""));
        // Form data and passwords typed into the sign-in page are not stored by the WebView.
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists from Honeycomb on, so pinch zoom stays available while the
        // on-screen buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new AuthWebViewClient(this));

    }

    /**
     * Always starts for a result under the caller's request code, and always adds a boolean extra
     * set to true alongside the account data.
     */
    public static void launch(Activity launchingActivity, String email,
                              String authToken, String authUrl, boolean isNewAccount, int requestCode) {
        Intent intent = new Intent(launchingActivity, GmailAuthActivity.class);
        intent.putExtra(StringDecoder.decode(""), email);
        intent.putExtra(StringDecoder.decode(""), authToken);
        intent.putExtra(StringDecoder.decode(""), authUrl);
        intent.putExtra(StringDecoder.decode(""), isNewAccount);
        intent.putExtra(StringDecoder.decode(""), true);

        UICommand.startActivityForResultWithTransition(launchingActivity, intent, requestCode);
    }

    /**
     * Sets RESULT_OK with the email and the new token, and each caller calls finish itself right
     * after.
     */
    private void setResultAndFinish(String newAuthToken) {
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decode(""), email);
        intent.putExtra(StringDecoder.decode(""), newAuthToken);
        setResult(RESULT_OK, intent);
    }

    private void showAuthMessage(String url) {
        // The error text is formatted into the login_auth_message string resource, with separate
        // listeners for confirming and cancelling.
        UiUtils.showConfirmDialog(this,
                false,
                "",
                getResources().getString(R.string.login_auth_message, url),
                new AuthDialogOkListener(this),
                new AuthDialogCancelListener(this));
    }

    /**
     * Returns one header whose value is the device language code, for example "en", under a
     * decoded header name.
     */
    final Map buildHeaders() {
        Map headers = new HashMap();
        headers.put(StringDecoder.decode(""), Locale.getDefault()
                .getLanguage());
        return headers;
    }

    private void showLoading(boolean show) {
        if (show) {
            loadingDialog = LoadingDialog.show(this, null,
                    getString(R.string.verify_wait), false, true,
                    new VerifyCancelListener(this));
            // Touching outside does not dismiss the dialog, and cancelling goes through
            // VerifyCancelListener.
            loadingDialog.setCanceledOnTouchOutside(false);
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    final void postDelayedView(final View view, long time) {
        // DelayedViewRunnable receives the activity and the view, and runs after the given delay
        // in milliseconds.
        view.postDelayed(new DelayedViewRunnable(this, view), time);
    }

    // ////////////////////////AuthCallback
    // Implementations///////////////////////////

    @Override
    public boolean onAuthDone(String authToken) {
        // Returns true only when it has set the result and finished, and false in every other
        // mode.
        if (returnResultOnly) {
            setResultAndFinish(authToken);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onAuthError(String message) {
        // A null message becomes empty so the formatted dialog text never receives null.
        message = message == null ? "" : message;
        showAuthMessage(message);

    }

    @Override
    public boolean onRedirect(String codeOrUrl) {
        // A value equal to the account email is not returned, so for example a redirect carrying
        // only the email leaves the activity open.
        if (returnResultOnly && !codeOrUrl.equals(email)) {
            setResultAndFinish(codeOrUrl);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean isReturningResult(String token) {
        // The token is ignored, and the answer depends only on returnResultOnly.
        return returnResultOnly;
    }

    public static void launchForResult(Activity launchingActivity, String email,
                                       String authToken, String authUrl, boolean isNewAccount,
                                       boolean forceReauth) {
        Intent intent = new Intent(launchingActivity, GmailAuthActivity.class);
        intent.putExtra(StringDecoder.decode(""), email);
        intent.putExtra(StringDecoder.decode(""), authToken);
        intent.putExtra(StringDecoder.decode(""), authUrl);
        intent.putExtra(StringDecoder.decode(""), isNewAccount);
        // Only forced reauthorization starts for a result, with code 16, which
        // ExplorerActivity.onActivityResult handles. The forceReauth extra is written only when
        // true, which matches the reader's default of false.
        if (forceReauth) {
            intent.putExtra(StringDecoder.decode(""), forceReauth);
            UICommand.startActivityForResultWithTransition(launchingActivity, intent, 16);
        } else {
            UICommand.startActivityWithTransition(launchingActivity, intent);
        }
    }

}
