/*
 * Once the dialog is shown, caps its list so that title plus list fit within three quarters of the
 * content height, and uses maxWidth as the list width on large screens.
 */
package com.netease.mobimail.widget;

import android.content.DialogInterface;
import android.view.ViewGroup;

import com.netease.mobimail.util.UiUtils;

class DialogShowListener implements DialogInterface.OnShowListener {
	final AlertWindowDialog dialog;

	DialogShowListener(AlertWindowDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		int height = this.dialog.listView.getHeight();
		int titleHeight = this.dialog.titleLayout.getHeight();
		int maxHeight = UiUtils.getContentHeight(this.dialog.getContext()) * 3 / 4;
		ViewGroup.LayoutParams params = this.dialog.listView.getLayoutParams();
		// Without layout params there is nothing to resize.
		if (params == null) {
			return;
		}
		if (UiUtils.isLargeScreen(this.dialog.getContext())) {
			params.width = this.dialog.maxWidth;
		}
		// Example: a content height of 800 gives a maxHeight of 600, so a 100 title and a 700 list
		// cap the list at 500.
		if (height + titleHeight > maxHeight) {
			params.height = maxHeight - titleHeight;
		}
		this.dialog.listView.getParent().requestLayout();
	}
}
