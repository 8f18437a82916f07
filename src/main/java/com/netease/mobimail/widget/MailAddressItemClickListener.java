/*
 * Opens the contact screen for an address button that is already selected; the view's tag must be
 * a MailAddress. A known contact is opened for viewing by its folder id and lock flag, while an
 * unknown address opens a new contact filled with its display name and address. Clicks on other
 * views, or on unselected buttons, do nothing.
 */
package com.netease.mobimail.widget;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ContactViewActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.db.entity.MailAddress;

class MailAddressItemClickListener implements View.OnClickListener {
	final MailAddressViewContainer container;
	
	MailAddressItemClickListener(MailAddressViewContainer container) {
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mail_address_item_btn && v.isSelected()) {
			MailAddress address = (MailAddress) v.getTag();
			ContactEntry entry = UICommand.getContactByAddress(address.getMailAddress());
			if (entry == null) {
				ContactViewActivity.startNew(this.container.context, address.getDisplayName(), address.getMailAddress(), false, 10);
			} else {
				ContactViewActivity.startView(this.container.context, entry.getFolderId(), entry.isLocked(), entry.getName(), false, 10);
			}
		}
	}
}
