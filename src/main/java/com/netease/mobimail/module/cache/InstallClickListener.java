/*
 * Starts the APK install through ForceUpdateDialog.installApk when the install prompt's button is
 * clicked.
 */
package com.netease.mobimail.module.cache;

import android.view.View;

class InstallClickListener implements View.OnClickListener {
	final ForceUpdateDialog dialog;

	InstallClickListener(ForceUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.installApk();
	}
}
