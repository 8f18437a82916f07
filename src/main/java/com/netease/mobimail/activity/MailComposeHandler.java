package com.netease.mobimail.activity;

import android.os.Handler;
import android.os.Message;

import com.netease.mobimail.util.UiUtils;

class MailComposeHandler extends Handler {
	final MailComposeActivity activity;

	MailComposeHandler(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 1 focuses the body and shows the keyboard. Message 2 (To still empty) leaves the
		// focus in To. Message 3 is one growth step of the folded Cc/Bcc rows.
		if (msg.what == 1) {
			activity.contentEdit.requestFocus();
			UiUtils.showSoftKeyboard(activity, activity.contentEdit);
		} else if (msg.what == 3) {
			// grow the editor by a tenth of its range per step until it reaches the maximum
			int h = (activity.foldView.getMaxHeight() - activity.foldView
							.getMinHeight()) / 10
					+ activity.foldView.getHeight();
			// Example: with min 100 and max 600 the step is 50. At height 580 the next value is
			// 630, so it is clamped to 600, the timer stops and the resize finishes.
			if (h > activity.foldView.getMaxHeight()) {
				activity.scrollTimer.cancel();
				h = activity.foldView.getMaxHeight();
				activity.setFoldHeight(h);
				activity.collapseAddressSection();
			} else {
				activity.setFoldHeight(h);
			}
		}
	}
}
