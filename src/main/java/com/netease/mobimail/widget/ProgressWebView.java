package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView that shows the page loading progress on a ProgressBar, hiding the bar once the page
 * has loaded.
 */
public class ProgressWebView extends WebView {

	public ProgressWebView(Context context) {
		super(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressBar(final ProgressBar progressBar) {
		progressBar.setMax(100);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
