/*
 * Shows the forced-update dialog and starts the install of the downloaded APK. showUpdate inflates
 * the force_update layout, fills in the download size and wires UpdateClickListener and
 * CancelDownloadClickListener to its buttons. UpdateClickListener starts the download and stores
 * it in downloadTask, where the cancel button finds it. DownloadProgressCallback then drives the
 * views and calls installApk when the download ends. The singleton keeps the current activity in
 * context, and every dialog and install intent uses it.
 */
package com.netease.mobimail.module.cache;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.UiUtils;

public final class ForceUpdateDialog {
	/**
	 * Refreshed from MailCenterActivity at the start of each show call; installApk uses whichever
	 * screen was stored last.
	 */
	Context context = MailCenterActivity.getInstance();
	/**
	 * Written by UpdateClickListener when a download starts and read by
	 * CancelDownloadClickListener; null until the first download.
	 */
	ThreadPoolTask downloadTask;
	private static ForceUpdateDialog instance;

	public static ForceUpdateDialog getInstance() {
		if (instance == null) {
			instance = new ForceUpdateDialog();
		}
		return instance;
	}

	private ForceUpdateDialog() {
	}

	public void showUpdate(final FolderViewState updateInfo) {
		// The screen of now: the one of the first call may have been recreated since.
		this.context = MailCenterActivity.getInstance();
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		ViewGroup content = (ViewGroup) inflater.inflate(
				R.layout.force_update, null);
		final ViewGroup beforeUpdateLayout = (ViewGroup) content
				.findViewById(R.id.before_update);
		final ViewGroup updatingLayout = (ViewGroup) content
				.findViewById(R.id.updating);
		final TextView progressText = (TextView) content
				.findViewById(R.id.txt_progress);
		final ProgressBar progressBar = (ProgressBar) content
				.findViewById(R.id.progressbar);
		final Button updateButton = (Button) content
				.findViewById(R.id.btn_update);
		final Button cancelButton = (Button) content
				.findViewById(R.id.btn_cancel);
		// The byte count from getIconRes becomes readable text, reused in the progress line, on
		// the button and as the callback's total.
		final String sizeText = Formatter.formatFileSize(this.context,
				updateInfo.getIconRes());
		progressText.setText("0M / " + sizeText);
		updateButton.setText("马上更新（" + sizeText + "）");
		cancelButton.setText("取    消");
		updateButton.setOnClickListener(new UpdateClickListener(this,
				updateButton, beforeUpdateLayout, updatingLayout, updateInfo,
				progressBar, progressText, sizeText));

		cancelButton.setOnClickListener(new CancelDownloadClickListener(this));

		UiUtils.showViewDialog(this.context, content, false);
	}

	/**
	 * Reuses the force_update layout, but wires only the update button, relabelled to install.
	 */
	public void showInstallPrompt() {
		this.context = MailCenterActivity.getInstance();
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		ViewGroup content = (ViewGroup) inflater.inflate(
				R.layout.force_update, null);
		Button updateButton = (Button) content.findViewById(R.id.btn_update);
		updateButton.setText("安    装");

		updateButton.setOnClickListener(new InstallClickListener(this));

		UiUtils.showViewDialog(this.context, content, false);
	}

	/**
	 * Opens the update APK with a VIEW intent and the package-archive MIME type. If the path
	 * lookup throws, an install-failed toast is shown and, with the path still null, nothing
	 * starts; an empty path also starts nothing.
	 */
	final void installApk() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		String filePath = null;
		try {
			filePath = FileManager.getUpdateApkPath();
		} catch (MailException e) {
			e.printStackTrace();
			Toast.makeText(this.context, "安装失败", Toast.LENGTH_SHORT).show();
		}

		if ((filePath != null) && (!filePath.equals(""))) {
			intent.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			this.context.startActivity(intent);
		}
	}
}
