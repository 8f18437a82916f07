/*
 * Skip button of the sender-name prompt. It passes null to access$9800 and starts the send anyway.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

class SenderNameSkipListener implements View.OnClickListener {
	final MailComposeActivity activity;

	SenderNameSkipListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		UiUtils.dismissDialog();
		MailComposeActivity.access$9800(activity, null);
		activity.doSendMail();
		// The login-failed check comes after doSendMail, so the hint about setting a sender name
		// is shown afterwards.
		if (activity.account.isLoginFailed()) {
			UiUtils.showToast(activity,
					R.string.mailcompose_toast_setting_sendername);
		}
	}
}
