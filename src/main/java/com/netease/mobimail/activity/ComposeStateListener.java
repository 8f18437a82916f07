/*
 * Action callback that checks for landscape orientation; the check has an empty body, so no state
 * changes.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ActionCallback;

class ComposeStateListener implements ActionCallback {
	final MailComposeActivity activity;

	ComposeStateListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onAction() {
		if (!UiUtils.isLandscape(activity)) {
		}
	}

}
