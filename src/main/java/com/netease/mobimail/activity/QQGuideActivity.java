/*
 * Shows a page of instructions in a WebView, with an action bar title, both supplied by the
 * caller. start and startForResult pack the title, the url and a GuideType ordinal into the
 * intent. onCreate runs initViews, which reads these back, configures the WebView and loads the
 * url. The finish button starts hidden, and its clicks and the page navigation are handled by
 * listener and client classes that receive this activity.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;

import text.codec.StringDecoder;

public class QQGuideActivity extends BaseActivity {
	private WebView webView;
	Button finishButton;

	GuideType guideType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enable_imap);
		initViews();
	}

	/**
	 * 页面初始化
	 */
	private void initViews() {
		// Set before anything else, so a caller that used startForResult gets RESULT_CANCELED
		// unless the result is replaced later, for example when the user leaves with Back.
		setResult(RESULT_CANCELED);
		webView = (WebView) findViewById(R.id.webview_instruction);
		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setVisibility(View.GONE);
		finishButton.setOnClickListener(new FinishClickListener(this));
		Intent intent = getIntent();
		String url = intent.getStringExtra(StringDecoder.decode(""));
		String title = intent.getStringExtra(StringDecoder.decode(""));
		// The int extra is the ordinal written by start or startForResult. When it is absent, the
		// default 0 selects the first GuideType constant.
		guideType = GuideType.values()[intent.getIntExtra(StringDecoder.decode(""), 0)];

		actionBar.setTitle(title);

		configureWebView(webView);
		webView.loadUrl(url);
	}

	private void configureWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
		webSettings.setBlockNetworkImage(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// A wide viewport combined with overview mode fits the page to the screen width on first
		// load, and the zoom settings below let the user enlarge it.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
		webSettings.setSupportZoom(true); // 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new GuideWebViewClient(this));
	}

	/**
	 * Puts the same three extras that initViews reads. The GuideType travels as its ordinal, so
	 * reordering the enum constants changes what a built intent means.
	 */
	public static void start(Activity from, String url, String title, GuideType guideType) {
		Intent intent = new Intent(from, QQGuideActivity.class);
		intent.putExtra(StringDecoder.decode(""), title);
		intent.putExtra(StringDecoder.decode(""), guideType.ordinal());
		intent.putExtra(StringDecoder.decode(""), url);
		UICommand.startActivityWithTransition(from, intent);
	}

	/**
	 * Same extras as start, but launched for a result, and the activity's default result is
	 * RESULT_CANCELED.
	 */
	public static void startForResult(Activity from, int requestCode, String url, String title,
									  GuideType guideType) {
		Intent intent = new Intent(from, QQGuideActivity.class);
		intent.putExtra(StringDecoder.decode(""), title);
		intent.putExtra(StringDecoder.decode(""), guideType.ordinal());
		intent.putExtra(StringDecoder.decode(""), url);
		UICommand.startActivityForResultWithTransition(from, intent, requestCode);
	}

}
