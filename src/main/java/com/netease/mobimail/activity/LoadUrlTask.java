package com.netease.mobimail.activity;

/**
 * Loads a page in MyActivityActivity's web view (posted to it).
 */
class LoadUrlTask implements Runnable {
	final MyActivityActivity activity;
	final String url;

	LoadUrlTask(MyActivityActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			activity.webView.loadUrl(url);
		}
	}
}
