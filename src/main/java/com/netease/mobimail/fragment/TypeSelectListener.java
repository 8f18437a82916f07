/*
 * Handles a pick from the add popup: it closes the dialog, creates an email, mobile or phone row
 * in the fragment and puts input focus in the new row.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ContactEditItemView;
import com.netease.mobimail.widget.ItemClickListener;

class TypeSelectListener implements ItemClickListener {
	final ContactEditFragment fragment;

	TypeSelectListener(ContactEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View view, int position) {
		UiUtils.dismissDialog();
		ContactEditItemView view2 = null;
		// positions follow the order of the type choices: email, mobile, phone
		switch (position) {
		case 0:
			view2 = fragment.createEmailItem();
			break;
		case 1:
			view2 = fragment.createMobileItem();
			break;
		case 2:
			view2 = fragment.createPhoneItem();
			break;
		}
		// A position outside 0 to 2 creates no row, so only the dialog is closed.
		if (view2 != null) {
			view2.requestInputFocus();
		}
	}
}
