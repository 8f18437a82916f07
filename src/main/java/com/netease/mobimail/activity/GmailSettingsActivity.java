/*
 * Displays a web page inside a WebView with a spinning loading image, and counts visits through
 * StatisticsManager. The static start method packs a URL, a title and a flag into the launching
 * intent. initViews finds the views, applies the WebView settings and reads the intent extras. It
 * then hands the link to LoadPageTask and turns the spinner on. onDestroy releases any auth
 * manager, clears stored web state, records one of two counters and marks the activity destroyed.
 * The package-visible fields are open to the helper classes that receive this activity.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.web.WebAuthManager;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.WebViewUtil;

import text.codec.StringDecoder;

public class GmailSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loader starts as null, so this check keeps teardown from failing when no auth manager
        // was ever assigned.
        if (loader != null) {
            loader.release();
        }
        // Clearing runs inside try, so a failure is only logged and the statistics count and
        // destroyed flag below are still reached.
        try {
            WebViewUtil.clear(this);
        } catch (Exception e) {
            Log.e(StringDecoder.decode(""),
                    StringDecoder.decode("")
                            + e.getMessage());
        }

        // autoClose starts true, so unless it is changed the first counter gets the hit; either
        // way the count is one, tagged with url.
        if (this.autoClose) {
            StatisticsManager.getInstance().recordCount(
                    StringDecoder.decode(""),
                    1, new Object[]{url});
        } else {
            StatisticsManager.getInstance().recordCount(
                    StringDecoder.decode(""),
                    1, new Object[]{url});
        }

        // Set last, after cleanup, so holders of this activity can check it before touching views
        // that are going away.
        this.destroyed = true;
    }

    private void initViews() {
        webView = (WebView) this.findViewById(R.id.webview);
        loadingImage = (ImageView) this.findViewById(R.id.iv_loading);
        // The background is cast directly, so the iv_loading view in the layout must carry an
        // animation drawable or this throws ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // Settings and the client are applied before LoadPageTask starts, so they govern the very
        // first load.
        configureWebView(webView);

        Intent intent = this.getIntent();
        intent.getBooleanExtra(StringDecoder.decode(""), false);
        String linkUrl = intent.getStringExtra(StringDecoder.decode(""));
        this.url = intent.getStringExtra(StringDecoder.decode(""));
        // The empty Void array cast to Object[] is passed as the varargs list, so the task's
        // execute receives zero parameters and works from the activity and link given to its
        // constructor.
        new LoadPageTask(this, linkUrl).execute((Object[]) new Void[0]);
        setLoading(true);
        StatisticsManager.getInstance().recordCount(
                StringDecoder.decode(""),
                1, new Object[]{url});

    }

    private WebAuthManager loader = null;

    /**
     * Read only in onDestroy to choose which close counter is recorded.
     */
    private boolean autoClose = true;
    String url;

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, so older devices skip it; pinch zoom
        // stays on while the on-screen buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The client gets this activity so it can reach setLoading and the package-visible fields.
        webView.setWebViewClient(new PageWebViewClient(this));
    }

    private ImageView loadingImage;

    /**
     * Shows or hides the image and starts or stops its animation together; both fields are set in
     * initViews, so this must not run before it.
     */
    final void setLoading(boolean loading) {
        if (loading) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        } else {
            loadingImage.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
    }

    private AnimationDrawable loadingAnimation;
    String title;
    WebView webView;
    String content;
    boolean destroyed = false;

    /**
     * Builds the intent with three extras from the caller and starts it with the app's transition;
     * initViews reads its values back by key.
     */
    public static void start(Activity item, String url, String title,
            boolean finishActivity) {
        Intent gmail = new Intent(item, GmailSettingsActivity.class);
        gmail.putExtra(StringDecoder.decode(""), url);
        gmail.putExtra(StringDecoder.decode(""), title);
        gmail.putExtra(StringDecoder.decode(""), finishActivity);
        UICommand.startActivityWithTransition(item, gmail);
    }
}
