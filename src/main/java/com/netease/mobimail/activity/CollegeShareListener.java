package com.netease.mobimail.activity;

import com.netease.mobimail.share.OpenRequestListener;

/**
 * CollegeShareActivity's answers to the share panel's page requests: a page to open (the social
 * network's sign-in or share page) opens in the app's browser; the promo screen has nothing to
 * close, send, reload, cancel, dismiss or copy for the panel.
 */
class CollegeShareListener implements OpenRequestListener {
	final CollegeShareActivity activity;

	CollegeShareListener(CollegeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOpenRequest(boolean isProtected, String url, String title) {
		ExplorerActivity.start(activity, url, null, title);
	}

	@Override
	public void onCloseRequest(int id) {
	}

	@Override
	public void onSmsRequest(int id, String number, String message) {
	}

	@Override
	public void onRefreshRequest(int id) {
	}

	@Override
	public void onCancelRequest(int id) {
	}

	@Override
	public void onDismissRequest(int id) {
	}

	@Override
	public void onCopyRequest(int id, String message, String title) {
	}
}
