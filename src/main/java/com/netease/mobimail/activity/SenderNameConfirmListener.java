/*
 * Confirm button of the sender-name prompt. A blank name keeps the prompt open with a toast.
 * Otherwise the trimmed name is passed to the activity and the send starts.
 */
package com.netease.mobimail.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

class SenderNameConfirmListener implements View.OnClickListener {
	final MailComposeActivity activity;
	final EditText text;

	SenderNameConfirmListener(MailComposeActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
    public void onClick(View v) {
		// Trimmed, so an input of only spaces counts as empty.
		String name = text.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			UiUtils.showToast(activity, R.string.mailcompose_input_sendername);
			text.requestFocus();
		} else {
			UiUtils.dismissDialog();
			// The name goes to access$9800 before doSendMail runs.
			MailComposeActivity.access$9800(activity, name);
			activity.doSendMail();
		}
	}
}
