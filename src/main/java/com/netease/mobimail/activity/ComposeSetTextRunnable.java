package com.netease.mobimail.activity;

import android.text.TextUtils;
import android.view.View;

/**
 * Appends text from script to the body editor on the UI thread.
 */
class ComposeSetTextRunnable implements Runnable {
	final ComposeJsBridge owner;
	final String text;

	ComposeSetTextRunnable(ComposeJsBridge owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
    public void run() {
		owner.activity.hintView.setVisibility(View.GONE);
		owner.activity.contentView.setVisibility(View.GONE);
		// The plain editor is shown only when the rich editor is not visible.
		if (owner.activity.richEditorView.getVisibility() != View.VISIBLE) {
			owner.activity.bodyEditor.setVisibility(View.VISIBLE);
		}

		int selection = owner.activity.bodyEditor.getSelectionStart();
		// Three newlines separate new text only when the editor already has content.
		if (!TextUtils.isEmpty(owner.activity.bodyEditor.getText())) {
			owner.activity.bodyEditor.append("\n\n\n");
		}
		owner.activity.bodyEditor.append(text);
		// Restores the caret to where it was before the append.
		owner.activity.bodyEditor.setSelection(selection);
		// Minimum height is half the view height. For example, 1200 gives 600.
		owner.activity.bodyEditor.setMinHeight(owner.activity.viewHeight / 2);

		// The editor is not focused for ACTION_EDIT_SENT.
		if (!"com.netease.mobimail.intent.action.ACTION_EDIT_SENT".equals(owner.activity.action)) {
			owner.activity.focusEditorDelayed(
					owner.activity.bodyEditor, 100L);
		}

		// Pending HTML is cleared once its text is inserted.
		owner.activity.pendingHtml = null;
	}
}
