/*
 * Handles the update button: once the download has finished it installs; otherwise it switches the
 * dialog to its progress layout and starts the download. Its fields are the dialog's views and
 * update data, which DownloadProgressCallback reads while the download reports.
 */
package com.netease.mobimail.module.cache;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderViewState;

class UpdateClickListener implements View.OnClickListener {
	final ForceUpdateDialog dialog;
	final Button button;
	final ViewGroup beforeUpdateLayout;
	final ViewGroup updatingLayout;
	final FolderViewState updateInfo;
	final ProgressBar progressBar;
	final TextView progressText;
	final String sizeText;

	UpdateClickListener(ForceUpdateDialog dialog, Button button,
			ViewGroup beforeUpdateLayout, ViewGroup updatingLayout,
			FolderViewState updateInfo, ProgressBar progressBar,
			TextView progressText, String sizeText) {
		this.dialog = dialog;
		this.button = button;
		this.beforeUpdateLayout = beforeUpdateLayout;
		this.updatingLayout = updatingLayout;
		this.updateInfo = updateInfo;
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.sizeText = sizeText;
	}

	// The button text tells whether the download is done and install is pending.
	@Override
	public void onClick(View v) {
		String text = this.button.getText().toString();
		if ((text != null) && (text.equals("安    装")))
			this.dialog.installApk();
		else {
			// GONE hides the size and buttons and VISIBLE shows the progress views, before the
			// download starts.
			this.beforeUpdateLayout.setVisibility(8);
			this.updatingLayout.setVisibility(0);
			// Stored in the dialog so the cancel button can reach the running task; the update
			// info's name and parent path are passed as given.
			this.dialog.downloadTask = UICommand.downloadUpdate(
					this.updateInfo.getName(),
					this.updateInfo.getParentPath(),
					new DownloadProgressCallback(this));
		}
	}
}
