/*
 * One-shot pre-draw hook that finishes mail center startup just before the first frame: it handles
 * the launch intent, loads the current folder, then unregisters itself.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.view.ViewTreeObserver;

class MailCenterPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final MailCenterActivity activity;

	MailCenterPreDrawListener(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public boolean onPreDraw() {
		activity.openedFromIntent = false;
		Intent intent = activity.getIntent();
		activity.handleIntent(intent, true);
		activity.getMailListView().loadCurrentFolder(true, true);
		// The extra is removed so that a later pass over the same intent does not reopen the
		// initial folder.
		intent.removeExtra("initial_folder");
		ViewTreeObserver obs = activity.rootView.getViewTreeObserver();
		obs.removeOnPreDrawListener(activity.preDrawListener);
		activity.preDrawListener = null;
		// Returning true lets the pending frame draw.
		return true;
	}
}
