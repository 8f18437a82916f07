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
		// Message 1 focuses the body and shows the keyboard. Message 2 hides suggestions. Message
		// 3 is one growth step.
		if (msg.what == 1) {
			activity.contentEdit.requestFocus();
			UiUtils.showSoftKeyboard(activity, activity.contentEdit);
		} else if (msg.what == 2) {
			activity.addressHelper.hideSuggestions();
		} else if (msg.what == 3) {
			// grow the editor by a tenth of its range per step until it reaches the maximum
			int h = (activity.resizableView.getMaxHeight() - activity.resizableView
							.getMinHeight()) / 10
					+ activity.resizableView.getHeight();
			// Example: with min 100 and max 600 the step is 50. At height 580 the next value is
			// 630, so it is clamped to 600, the timer stops and the resize finishes.
			if (h > activity.resizableView.getMaxHeight()) {
				activity.heightTimer.cancel();
				h = activity.resizableView.getMaxHeight();
				activity.setEditorHeight(h);
				activity.finishResize();
				activity.updateLayoutAfterResize();
			} else {
				activity.setEditorHeight(h);
			}
		}
	}
}
