/*
 * Shows the compose screen's user-guide tip when the screen allows it. The root view is re-enabled
 * on the skip path here, or later by ComposeTipDismissListener when the tip is clicked.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.module.guide.TipPopup;

class ComposeTipRunnable implements Runnable {
	final MailComposeActivity activity;

	ComposeTipRunnable(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void run() {
		// The tip is skipped if the root is not on screen, a fold drag has started or a tip is
		// already showing.
		if (!activity.rootView.isShown() || activity.foldTouched
				|| TipPopup.getInstance().isShowing(activity)) {
			activity.rootView.setEnabled(true);
			return;
		}

		TipPopup popup = TipPopup.getInstance();
		popup.init(activity, activity.createUserGuideView());
		// Timeout of 1000 passed to the popup.
		popup.setTimeout(1000);
		popup.setClickListener(new ComposeTipDismissListener(this));
		popup.show(activity.rootView, 32);
	}
}
