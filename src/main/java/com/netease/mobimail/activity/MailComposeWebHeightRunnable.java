/*
 * Deferred task that gives the original-mail web view a minimum height of half the screen: with
 * screenHeight 1280, a view shorter than 640 pixels is set to 640, and taller views are left
 * unchanged.
 */
package com.netease.mobimail.activity;

import android.view.ViewGroup;

class MailComposeWebHeightRunnable implements Runnable {
	final MailComposeWebViewClient webViewClient;

	MailComposeWebHeightRunnable(MailComposeWebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	@Override
	public void run() {
		if (webViewClient.activity.originalWebView.getHeight() < webViewClient.activity.screenHeight
				/ 2) {
			ViewGroup.LayoutParams lp = webViewClient.activity.originalWebView
					.getLayoutParams();
			lp.height = webViewClient.activity.screenHeight / 2;
			webViewClient.activity.originalWebView.setLayoutParams(lp);
		}
	}
}
