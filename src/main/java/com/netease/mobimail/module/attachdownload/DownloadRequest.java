/*
 * Reports one download's progress and end to the tracked Attachment and to each open activity that
 * is not finishing. Each callback routes by key, and onResult reads the saved file name from the
 * MailAttachment, so setKey and setAttachment are expected before callbacks arrive.
 */
package com.netease.mobimail.module.attachdownload;

import android.app.Activity;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.activity.ImageViewActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.fragment.MailReadFragment;
import com.netease.mobimail.listener.PickerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The callback of one attachment download (UICommand.downloadAttachment). It keeps the tracked
 * Attachment up to date and hands progress and the result, by key, to the open screens that show
 * the attachment: the viewer, the mail's attachment list and the forward screen.
 */
public class DownloadRequest implements PickerCallback {
	private String key;
	private MailAttachment attachment;

	public void setKey(String key) {
		this.key = key;
	}

	public void setAttachment(MailAttachment attachment) {
		this.attachment = attachment;
	}

	/**
	 * Progress arrives as an Integer array holding a percentage.
	 */
	@Override
	public void onPreview(Object item) {
		Object[] values = (Object[]) item;
		// Only the first element is read: for example, {42} sets progress 42 on the tracked
		// Attachment and sends 42 to each screen.
		int progress = ((Integer) values[0]).intValue();
		Attachment tracked = DownloadManager.getInstance().findAttachment(key);
		if (tracked != null)
			tracked.setProgress(progress);
		for (Object screen : openScreens()) {
			if (screen instanceof ImageViewActivity) {
				((ImageViewActivity) screen).updateProgress(key, progress);
			} else if (screen instanceof MailCenterActivity) {
				MailReadFragment fragment = ((MailCenterActivity) screen).getReadFragment();
				if (fragment != null)
					fragment.updateDownloadProgress(key, progress, false, null);
			} else if (screen instanceof MailComposeActivity) {
				((MailComposeActivity) screen).onProgressChanged(key, progress);
			}
		}
	}

	/**
	 * resultCode 0 is a finished download; any other code is an error code.
	 */
	@Override
	public void onResult(int resultCode, Object result) {
		Attachment tracked = DownloadManager.getInstance().findAttachment(key);
		// Only result 0 marks the tracked copy downloaded and records its file name; an error
		// leaves that state unchanged.
		if (tracked != null && resultCode == 0) {
			tracked.setDownloaded(true);
			tracked.setLocalPath(attachment.getLocalFileName());
		}
		// finish runs before the screens are told, so when they react, the tracked Attachment has
		// no task or request left.
		DownloadManager.getInstance().finish(key);
		for (Object screen : openScreens()) {
			if (screen instanceof ImageViewActivity) {
				((ImageViewActivity) screen).updateAttachment(resultCode, key, attachment);
			} else if (screen instanceof MailCenterActivity) {
				MailReadFragment fragment = ((MailCenterActivity) screen).getReadFragment();
				// The read fragment hears only of success, at 100 percent with the saved file
				// name; errors reach only the viewer and the compose screen.
				if (fragment != null && resultCode == 0)
					fragment.updateDownloadProgress(key, 100, true, attachment.getLocalFileName());
			} else if (screen instanceof MailComposeActivity) {
				((MailComposeActivity) screen).onAttachmentDone(key, attachment, resultCode);
			}
		}
	}

	@Override
	public void onCancel() {
		// A cancel reaches only the compose screen.
		for (Object screen : openScreens()) {
			if (screen instanceof MailComposeActivity)
				((MailComposeActivity) screen).onAttachmentFailed(key);
		}
		DownloadManager.getInstance().finish(key);
	}

	private static List openScreens() {
		List screens = new ArrayList();
		List activities = MobiMailApplication.getActivities();
		if (activities != null) {
			for (Object activity : activities) {
				// Finishing activities are skipped, and a null list from the application yields an
				// empty list.
				if (activity instanceof Activity && !((Activity) activity).isFinishing())
					screens.add(activity);
			}
		}
		return screens;
	}
}
