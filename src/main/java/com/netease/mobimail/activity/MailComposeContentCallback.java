/*
 * Picker callback that fills the compose screen with loaded content. For draft and sending edits
 * it splits the content into editable text and quoted HTML and shows only the parts present. For
 * other actions it quotes the content into the body and shows it in the web view.
 */
package com.netease.mobimail.activity;

import android.text.TextUtils;
import android.view.View;

import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.util.HtmlTextUtils;

class MailComposeContentCallback implements PickerCallback {
	final MailComposeActivity activity;

	MailComposeContentCallback(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void onPreview(Object unused) {
	}

	@Override
	public void onResult(int requestCode, Object result) {
		if (activity.isFinishing())
			return;
		String content = (String) result;
		if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(activity.action)
				|| "com.netease.mobimail.intent.action.EDIT_SENDING".equals(activity.action)) {
			// Element 0 is the editable text and element 1 is the quoted HTML.
			String[] cts = HtmlTextUtils.splitEditorContent(content);
			activity.contentEdit.setText(cts[0]);
			if (TextUtils.isEmpty(cts[1])) {
				// With no quoted part, the editor gets at least half the screen height, for
				// example 640 pixels on a 1280-pixel screen.
				activity.contentEdit.setMinHeight(activity.screenHeight / 2);
			} else {
				try {
					activity.originalWebView.loadDataWithBaseURL(null, cts[1],
							"text/html", "utf-8", null);
				} catch (Exception e) {
				}
			}
			// When only quoted HTML exists, the text editor is hidden so that the web view holds
			// the whole body.
			if (TextUtils.isEmpty(cts[0]) && !TextUtils.isEmpty(cts[1])) {
				activity.contentEdit.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(cts[0]) && !TextUtils.isEmpty(cts[1])) {
				activity.originalWebView.setVisibility(View.VISIBLE);
			}
			if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(activity.action)) {
				// The flag is cleared after loading, so that the content just loaded does not
				// count as an unsaved change.
				activity.draftNeedsSaving = false;
			}
		} else {
			// The web view is made visible for every action except editing a sent mail.
			if (!"com.netease.mobimail.intent.action.ACTION_EDIT_SENT".equals(activity.action)) {
				activity.originalWebView.setVisibility(View.VISIBLE);
			}
			String original = HtmlTextUtils
					.quoteIntoBody(content, activity.quotedHtml,
							activity.isReplyOrReplyAll());
			activity.originalWebView.loadDataWithBaseURL(null, original, "text/html",
					"utf-8", null);
		}
	}

	@Override
	public void onCancel() {
	}
}
