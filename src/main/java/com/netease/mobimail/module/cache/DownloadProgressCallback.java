/*
 * Relays download progress and results into the views held by its UpdateClickListener. Progress is
 * a percentage in the first element of an Object array, and any exception while applying it is
 * swallowed.
 */
package com.netease.mobimail.module.cache;

import android.text.format.Formatter;

import com.netease.mobimail.R;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.util.UiUtils;

class DownloadProgressCallback implements PickerCallback {
	final UpdateClickListener owner;

	DownloadProgressCallback(UpdateClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onPreview(Object data) {
		Object[] objects = (Object[]) data;
		try {
			int progress = ((Integer) objects[0]).intValue();
			// The bar and the done size both scale by the percentage: a bar maximum of 1000 at 40
			// percent gives 400, and 2,000,000 total bytes at 25 percent give 500,000.
			this.owner.progressBar
					.setProgress(this.owner.progressBar.getMax() * progress
							/ 100);
			String currentDone = Formatter.formatFileSize(
					this.owner.dialog.context, this.owner.updateInfo
							.getIconRes()
							* progress / 100);
			this.owner.progressText.setText(currentDone + " / "
					+ this.owner.sizeText);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResult(int result, Object obj) {
		// Result 0 restores the first layout, relabels the button to the install text so its next
		// click installs, and installs at once; 21 only restores the layout.
		if (4 == result)
			UiUtils.showToast(this.owner.dialog.context,
					R.string.login_error_network);
		else if (result == 0) {
			this.owner.beforeUpdateLayout.setVisibility(0);
			this.owner.updatingLayout.setVisibility(8);
			this.owner.button.setText("安    装");
			this.owner.dialog.installApk();
		} else if (21 == result) {
			this.owner.beforeUpdateLayout.setVisibility(0);
			this.owner.updatingLayout.setVisibility(8);
		}
	}
}
