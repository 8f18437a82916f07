/*
 * Click handler that only dismisses the dialog currently shown through UiUtils; the clicked view
 * is not used.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.util.UiUtils;

class MailCenterRefreshClickListener implements View.OnClickListener {
	final MailCenterActivity activity;

	MailCenterRefreshClickListener(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public void onClick(View v) {
		UiUtils.dismissDialog();
	}
}
