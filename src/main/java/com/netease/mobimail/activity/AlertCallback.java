package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * OK on a message MyActivityActivity shows for its page: the message closes.
 */
class AlertCallback implements DialogButtonListener {
	final MyActivityActivity activity;

	AlertCallback(MyActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
