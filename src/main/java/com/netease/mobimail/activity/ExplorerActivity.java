/*
 * Hosts one WebView page and connects its JavaScript side to the app through two helpers, a
 * WebJsBridge and a WebDataProvider, both registered with the shared SessionManager on create and
 * unregistered on destroy. Requests from the page arrive through the listener callbacks, and most
 * are forwarded to the data provider together with the session manager, while JSON results go back
 * out through the bridge. A static stack tracks live instances so that an open request marked as a
 * new task can finish every existing explorer before starting a fresh one. Activity results go
 * first to the provider's share helper, then to the bridge's login handling for request code 16.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.jsbridge.JsonResultListener;
import com.netease.mobimail.jsbridge.MailSender;
import com.netease.mobimail.jsbridge.SessionManager;
import com.netease.mobimail.jsbridge.ShareResultListener;
import com.netease.mobimail.jsbridge.WebDataProvider;
import com.netease.mobimail.jsbridge.WebJsBridge;
import com.netease.mobimail.share.ActivityResultListener;
import com.netease.mobimail.share.OpenRequestListener;

import common.text.StringDecoder;

import java.util.Stack;

import org.json.JSONObject;

public class ExplorerActivity extends BaseActivity implements JsonResultListener, ShareResultListener, OpenRequestListener {

    private static final String TAG = ExplorerActivity.class.getSimpleName();
    private WebView webView;
    private WebJsBridge authHelper;
    private String url;
    private WebDataProvider fileHelper;
    /**
     * SessionManager is a singleton, so anything registered here stays visible to its other users
     * until onDestroy unregisters it.
     */
    private SessionManager sessionManager = SessionManager.getInstance();
    private ActivityResultListener pendingHandler;
    /**
     * Shared by all instances and created by the first onCreate; each instance pushes itself on
     * create and removes itself on destroy, so it holds the explorers that are currently alive.
     */
    private static Stack activityStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowFileAccess(true);


        // Setting Web View Plugin State On
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setAllowFileAccess(true);

        webView.setWebViewClient(new ExplorerWebViewClient(this));

        webView.setWebChromeClient(new WebChromeClientImpl(this, this, sessionManager));


        authHelper = new WebJsBridge(this, this, MobiMailApplication.getInstance());
        // The bridge and the provider are registered here and unregistered in onDestroy as the
        // same objects, which keeps the session manager's registrations matched to this activity's
        // lifetime.
        sessionManager.register(authHelper);

        fileHelper = new WebDataProvider(this, MobiMailApplication.getInstance(), this);
        sessionManager.register(fileHelper);

        Intent intent = getIntent();
        // The URL and title come from string extras whose keys must match the ones written by
        // start and startExplorer.
        url = intent.getStringExtra(StringDecoder.decode(""));
        String title = intent.getStringExtra(StringDecoder.decode(""));
        getSupportActionBar().setTitle(title);
        loadUrl(url);

        if (activityStack == null) {
            activityStack = new Stack();
        }

        activityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityStack != null && !activityStack.empty()) {
            // remove works by equality, so this instance is taken out wherever it sits in the
            // stack, not only from the top.
            activityStack.remove(this);
        }
        sessionManager.unregister(authHelper);
        sessionManager.unregister(fileHelper);
        // The view is hidden and emptied before destroy, and the field is cleared so the torn-down
        // WebView is no longer referenced.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is first offered to the provider's current share helper, if there is one:
        // code 32973 is passed with type 2 and any other code with type 3.
        pendingHandler = fileHelper.getShareHelper();

        if (requestCode == 32973 && pendingHandler != null) {
            pendingHandler.onResult(2, requestCode, resultCode, data);
        } else if (pendingHandler != null) {
            pendingHandler.onResult(3, requestCode, resultCode, data);
        }

        // Code 16 is the request code GmailAuthActivity.launchForResult uses when reauthorization
        // is forced. On RESULT_OK the returned extra goes to handleLogin as a success, and
        // otherwise an empty string is passed with failure.
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                String content = data.getStringExtra(StringDecoder.decode(""));
                authHelper.handleLogin(true, content, sessionManager);
            } else {
                authHelper.handleLogin(false, "", sessionManager);
            }
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onJsonResult(int id, JSONObject json) {
        // The id passed in with the result is handed back to the bridge so the page can match the
        // result to its request.
        authHelper.sendResult(id, json, sessionManager);
    }

    // The explorer's pages record no statistics.
    @Override
    public void trackAction(int depth) {
    }

    @Override
    public void trackExposure(int depth) {
    }

    /**
     * With isNewTask every tracked explorer, including this one, is finished and the stack is
     * cleared, so their later onDestroy calls find nothing to remove. The new instance pushes
     * itself in its own onCreate, and without isNewTask it simply stacks on top of the existing
     * ones.
     */
    private void startExplorer(boolean isNewTask, String url, String title) {
        Intent intent = new Intent(this, ExplorerActivity.class);
        intent.putExtra(StringDecoder.decode(""), url);
        intent.putExtra(StringDecoder.decode(""), title);
        if (isNewTask) {
            for (ExplorerActivity exp : (Stack<ExplorerActivity>) activityStack) {
                exp.finish();
            }
            activityStack.clear();
        }
        startActivity(intent);
    }


    /**
     * Static entry point for other activities. It writes three extras, including the CSS URL, and
     * unlike startExplorer it never clears the stack.
     */
    public static void start(Activity from, String url, String cssUrl, String title) {
        Intent intent = new Intent(from, ExplorerActivity.class);
        intent.putExtra(StringDecoder.decode(""), cssUrl);
        intent.putExtra(StringDecoder.decode(""), url);
        intent.putExtra(StringDecoder.decode(""), title);

        UICommand.startActivityWithTransition(from, intent);
    }

    @Override
    public void onShareResult(int type, String param1, String param2, String param3) {

        // Share, close, SMS, refresh, cancel and dismiss requests are all dropped while the
        // provider is null. handleCancel and handleDismiss take the id before the session manager,
        // and the other handlers take it after.
        if (fileHelper != null) {
            fileHelper.handleShare(sessionManager, type, param1, param2, param3);
        }
    }

    @Override
    public void onOpenRequest(boolean isNewTask, String url, String title) {
        startExplorer(isNewTask, url, title);
    }

    @Override
    public void onCloseRequest(int i) {
        if (fileHelper != null) {
            fileHelper.handleClose(sessionManager, i);
        }
    }

    @Override
    public void onSmsRequest(int i, String url, String mime) {
        if (fileHelper != null) {
            fileHelper.handleSms(sessionManager, i, url, mime);
        }
    }

    @Override
    public void onRefreshRequest(int i) {
        if (fileHelper != null) {
            fileHelper.handleRefresh(sessionManager, i);
        }
    }

    @Override
    public void onCancelRequest(int i) {
        if (fileHelper != null) {
            fileHelper.handleCancel(i, sessionManager);
        }
    }

    @Override
    public void onDismissRequest(int position) {
        if (fileHelper != null) {
            fileHelper.handleDismiss(position, sessionManager);
        }
    }

    @Override
    public void onCopyRequest(int i, String url, String mime) {
        // The mime and URL are passed to MailSender in that order, along with user data the
        // provider reads through the session manager.
        MailSender.send(mime, url, fileHelper.getUserData(sessionManager));
    }
}
