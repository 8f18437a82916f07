/*
 * Callback for a dialog's buttons, given the dialog and whether the positive or negative button
 * was clicked.
 */
package com.netease.mobimail.widget;

import android.content.DialogInterface;

public interface DialogButtonListener {
	void onButtonClick(DialogInterface dialog, int which);
}
