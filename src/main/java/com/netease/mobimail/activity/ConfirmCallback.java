package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * OK on a question MyActivityActivity asks for its page: the question closes and the page's
 * confirm script runs.
 */
class ConfirmCallback implements DialogButtonListener {
	final MyActivityActivity activity;
	final String confirm;

	ConfirmCallback(MyActivityActivity activity, String confirm) {
		this.activity = activity;
		this.confirm = confirm;
	}

	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.postScript(confirm);
	}
}
