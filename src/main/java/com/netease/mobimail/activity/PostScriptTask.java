package com.netease.mobimail.activity;

/**
 * Runs a script in MyActivityActivity's page (posted to its web view).
 */
class PostScriptTask implements Runnable {
	final MyActivityActivity activity;
	final String script;

	PostScriptTask(MyActivityActivity activity, String script) {
		this.activity = activity;
		this.script = script;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			activity.webView.loadUrl("javascript:" + script);
		}
	}
}
