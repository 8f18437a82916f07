/*
 * Passes a click on the dialog's right button to rightListener as BUTTON_NEGATIVE; with no
 * listener the click does nothing, and nothing here dismisses the dialog.
 */
package com.netease.mobimail.widget;

import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
	final AlertWindowDialog dialog;

	NegativeClickListener(AlertWindowDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.rightListener != null)
			dialog.rightListener.onButtonClick(dialog,
					DialogInterface.BUTTON_NEGATIVE);
	}
}
