/*
 * Passes a click on the dialog's left button to leftListener as BUTTON_POSITIVE; with no listener
 * the click does nothing, and nothing here dismisses the dialog.
 */
package com.netease.mobimail.widget;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
	final AlertWindowDialog dialog;

	PositiveClickListener(AlertWindowDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.leftListener != null)
			dialog.leftListener.onButtonClick(dialog,
					DialogInterface.BUTTON_POSITIVE);
	}
}
