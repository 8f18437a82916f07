package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.base.ActivityNavigator;
import com.netease.mobimail.callback.ActivityResultListener;
import com.netease.mobimail.web.BridgeChromeClient;
import com.netease.mobimail.web.JsonResultListener;
import com.netease.mobimail.web.MailSender;
import com.netease.mobimail.web.SessionManager;
import com.netease.mobimail.web.ShareResultListener;
import com.netease.mobimail.web.WebDataProvider;
import com.netease.mobimail.web.WebJsBridge;

import common.text.StringDecoder;

import java.util.Stack;

import org.json.JSONObject;

public class ExplorerActivity extends BaseActivity implements JsonResultListener, ShareResultListener {

    private static final String TAG = ExplorerActivity.class.getSimpleName();
    private WebView webView;
    private WebJsBridge authHelper;
    private String url;
    private WebDataProvider fileHelper;
    private SessionManager sessionManager = SessionManager.getInstance();
    private ActivityResultListener pendingHandler;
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

        webView.setWebChromeClient(new BridgeChromeClient(this, sessionManager));


        authHelper = new WebJsBridge(this, this, MobiMailApplication.getAppContext());
        sessionManager.registerBridge(authHelper);

        fileHelper = new WebDataProvider(this, MobiMailApplication.getAppContext(), this);
        sessionManager.registerProvider(fileHelper);

        Intent intent = getIntent();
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
            activityStack.pop();
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        pendingHandler = fileHelper.getPendingListener();

        if (requestCode == 32973 && pendingHandler != null) {
            pendingHandler.onResult(2, requestCode, resultCode, data);
        } else if (pendingHandler != null) {
            pendingHandler.onResult(3, requestCode, resultCode, data);
        }

        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                String content = data.getStringExtra(StringDecoder.decode(""));
                authHelper.onLoginResult(true, content, sessionManager);
            } else {
                authHelper.onLoginResult(false, "", sessionManager);
            }
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onJsonResult(int id, JSONObject json) {
        authHelper.handleJsonResult(id, json, sessionManager);
    }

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


    public static void start(Activity from, String url, String cssUrl, String title) {
        Intent intent = new Intent(from, ExplorerActivity.class);
        intent.putExtra(StringDecoder.decode(""), cssUrl);
        intent.putExtra(StringDecoder.decode(""), url);
        intent.putExtra(StringDecoder.decode(""), title);

        ActivityNavigator.startActivity(from, intent);
    }

    @Override
    public void onFileOperation(int type, String param1, String param2, String param3) {

        if (fileHelper != null) {
            fileHelper.handleFileOperation(sessionManager, type, param1, param2, param3);
        }
    }

    @Override
    public void openExplorerWindow(boolean isNewTask, String url, String title) {
        startExplorer(isNewTask, url, title);
    }

    @Override
    public void onSelectionChanged(int i) {
        if (fileHelper != null) {
            fileHelper.handleSelectionChanged(sessionManager, i);
        }
    }

    @Override
    public void onFileChanged(int i, String url, String mime) {
        if (fileHelper != null) {
            fileHelper.handleFileChanged(sessionManager, i, url, mime);
        }
    }

    @Override
    public void onItemAction(int i) {
        if (fileHelper != null) {
            fileHelper.handleItemAction(sessionManager, i);
        }
    }

    @Override
    public void onItemDelete(int i) {
        if (fileHelper != null) {
            fileHelper.handleItemDelete(i, sessionManager);
        }
    }

    @Override
    public void onItemSelected(int position) {
        if (fileHelper != null) {
            fileHelper.handleItemSelected(position, sessionManager);
        }
    }

    @Override
    public void onFileShared(int i, String url, String mime) {
        MailSender.send(mime, url, fileHelper.getShareCallback(sessionManager));
    }
}
