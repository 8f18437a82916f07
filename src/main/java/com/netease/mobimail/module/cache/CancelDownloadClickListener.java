/*
 * Cancels, with true, the update download the dialog holds; before any download starts it does
 * nothing.
 */
package com.netease.mobimail.module.cache;

import android.view.View;

class CancelDownloadClickListener implements View.OnClickListener {
	final ForceUpdateDialog dialog;

	CancelDownloadClickListener(ForceUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (this.dialog.downloadTask != null)
			this.dialog.downloadTask.cancel(true);
	}
}
