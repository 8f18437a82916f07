/*
 * Exposes setText to JavaScript in the compose web view and hands the text to the UI thread.
 */
package com.netease.mobimail.activity;

import android.webkit.JavascriptInterface;

class ComposeJsBridge {
	final MailComposeActivity activity;

	ComposeJsBridge(MailComposeActivity activity) {
		this.activity = activity;
	}

	// interface method used by javascript
	@JavascriptInterface
    public void setText(String text) {
		// JavascriptInterface methods are called off the UI thread, so the EditText update is
		// posted to the view's queue.
		activity.contentEdit.post(new ComposeSetTextRunnable(this, text));
	}

}
