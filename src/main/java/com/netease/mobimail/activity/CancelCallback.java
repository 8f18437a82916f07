package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Cancel on a question MyActivityActivity asks for its page: the question closes, nothing runs.
 */
class CancelCallback implements DialogButtonListener {
	final MyActivityActivity activity;

	CancelCallback(MyActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
