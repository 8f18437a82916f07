/*
 * Web view client for the compose screen's original-mail view: once a page finishes it runs the
 * page's text script when editing a sent mail, or fixes the view height for drafts that have no
 * editor. Link clicks go through MailUtils.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mobimail.util.MailUtils;

class MailComposeWebViewClient extends WebViewClient {
	final MailComposeActivity activity;

	MailComposeWebViewClient(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if ("com.netease.mobimail.intent.action.ACTION_EDIT_SENT".equals(activity.action)) {
			// Calls the page's getText function once the loaded HTML is ready.
			activity.originalWebView.loadUrl("javascript:getText()");
		}
		if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(activity.action)
				&& activity.contentEdit.getVisibility() != View.VISIBLE) {
			// After 500 ms, MailComposeWebHeightRunnable raises the web view to at least half the
			// screen.
			activity.handler.postDelayed(new MailComposeWebHeightRunnable(this),
					500L);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The URL is loaded inside the web view only when openInBrowser returns false.
		return MailUtils.openInBrowser(activity, url);
	}
}
