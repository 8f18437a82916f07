/*
 * Key listener that lets the Menu key close the mail center's menu popup; it consumes the key only
 * in that case and returns false otherwise, so normal key handling goes on.
 */
package com.netease.mobimail.activity;

import android.view.KeyEvent;
import android.view.View;

class MailCenterKeyListener implements View.OnKeyListener {
	final MailCenterActivity activity;

	MailCenterKeyListener(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean needIntercept = false;
		if (keyCode == KeyEvent.KEYCODE_MENU && activity.menuPopup.isShowing()) {
			activity.menuPopup.dismiss();
			needIntercept = true;
		}
		return needIntercept;
	}
}
