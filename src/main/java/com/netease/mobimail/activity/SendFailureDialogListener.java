/*
 * Button handler for the send-failure dialog that closes it and clears the cache through
 * UICommand.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class SendFailureDialogListener implements DialogButtonListener {
	final ComposeSendCallback owner;

	SendFailureDialogListener(ComposeSendCallback owner) {
		this.owner = owner;
	}

	@Override
    public void onButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		UICommand.clearCache();
	}
}
