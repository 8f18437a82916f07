/*
 * Opens the fragment's entry-type popup when the add button is tapped. It places the popup just
 * below the button, or above it when the popup would run past the screen bottom. The fragment's
 * type-select listener handles the choice.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

class AddButtonClickListener implements View.OnClickListener {
	final ContactEditFragment fragment;

	AddButtonClickListener(ContactEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_edit_add_btn:
			int[] tmp = new int[2];
			fragment.addButton.getLocationOnScreen(tmp);
			int x = tmp[0] + UiUtils.dpToPx(7);
			int y = tmp[1] + fragment.addButton.getHeight();
			int menuHeight = fragment.getMenuHeight();
			int targetHeight = y + menuHeight;

			int scHeight = UiUtils.getScreenHeight(fragment.getActivity());

			// open the menu above the button when it would run off the screen
			if (targetHeight > scHeight) {
				// Example: screen 800 px, button top 700, height 40, popup 300. The target of 1040
				// exceeds 800, so y becomes 700 minus top offset, minus 300, minus 10 dp.
				y = y - UiUtils.getTopOffset() - fragment.addButton.getHeight()
						- menuHeight - UiUtils.dpToPx(10);
			} else {
				y = y - UiUtils.getTopOffset() - UiUtils.dpToPx(15);
			}

			UiUtils.showPopupList(fragment.getActivity(), fragment.typeChoices,
					x, y, fragment.typeSelectListener);
			break;
		}
	}
}
