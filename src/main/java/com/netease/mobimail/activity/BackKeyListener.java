/*
 * Intercepts Back for a dialog and dismisses it on key release; other keys return false and get
 * default handling.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back in MyActivityActivity's loading dialog closes the dialog (the page stays).
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
	final MyActivityActivity activity;

	BackKeyListener(MyActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				dialog.dismiss();
			}
			// Consuming the down event too keeps the dialog from cancelling itself.
			return true;
		}
		return false;
	}
}
