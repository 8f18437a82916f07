package com.netease.mobimail.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps QQGuideActivity's guide pages in its own web view and shows the finish button (hidden at
 * start) once a page has loaded.
 */
class GuideWebViewClient extends WebViewClient {
	final QQGuideActivity activity;

	GuideWebViewClient(QQGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.finishButton.setVisibility(View.VISIBLE);
	}
}
