/*
 * Puts text from the compose web view's script into the plain-text editor on the UI thread. It
 * hides the web view and waiting text, appends the text below any existing content and keeps the
 * cursor where it was.
 */
package com.netease.mobimail.activity;

import android.text.TextUtils;
import android.view.View;

class ComposeSetTextRunnable implements Runnable {
	final ComposeJsBridge owner;
	final String text;

	ComposeSetTextRunnable(ComposeJsBridge owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
    public void run() {
		owner.activity.waitingText.setVisibility(View.GONE);
		owner.activity.originalWebView.setVisibility(View.GONE);
		// The editor is shown only when the original-mail editing view is not visible.
		if (owner.activity.editOriginalView.getVisibility() != View.VISIBLE) {
			owner.activity.contentEdit.setVisibility(View.VISIBLE);
		}

		// Saved before appending so the cursor returns to the user's spot, not to the end of the
		// added text.
		int selection = owner.activity.contentEdit.getSelectionStart();
		if (!TextUtils.isEmpty(owner.activity.contentEdit.getText())) {
			// Three newlines separate existing content from the appended text; an empty editor
			// gets none.
			owner.activity.contentEdit.append("\n\n\n");
		}
		owner.activity.contentEdit.append(text);
		owner.activity.contentEdit.setSelection(selection);
		// Half the screen height: 1920 gives 960.
		owner.activity.contentEdit.setMinHeight(owner.activity.screenHeight / 2);

		// Skipped for the ACTION_EDIT_SENT action; all other actions call access$5300 with a 100
		// ms delay.
		if (!"com.netease.mobimail.intent.action.ACTION_EDIT_SENT".equals(owner.activity.action)) {
			MailComposeActivity.access$5300(owner.activity,
					owner.activity.contentEdit, 100L);
		}

		owner.activity.quotedHtml = null;
	}
}
