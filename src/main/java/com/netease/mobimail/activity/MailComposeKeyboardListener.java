package com.netease.mobimail.activity;

import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ScrollChangeListener;

class MailComposeKeyboardListener implements ScrollChangeListener {
	final MailComposeActivity activity;

	MailComposeKeyboardListener(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Changes are ignored while ignoreLayoutChanges is set. MailComposeResetFlagRunnable
		// clears it.
		if (activity.configChanging)
			return;
		// a large jump in height is taken as the soft keyboard appearing or hiding
		int delta = Math.abs(t - oldt);
		// A zero on either side is skipped. Only jumps above 100 dp are stored as keyboardHeight.
		if (t != 0 && oldt != 0 && delta > UiUtils.dpToPx(100)) {
			activity.keyboardHeight = delta;
		}
	}
}
