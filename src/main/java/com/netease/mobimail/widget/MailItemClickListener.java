/*
 * Takes item clicks for the address container and performs no action on them.
 */
package com.netease.mobimail.widget;

import android.view.View;
import android.widget.AdapterView;

class MailItemClickListener implements AdapterView.OnItemClickListener {
	final MailAddressViewContainer container;

	MailItemClickListener(MailAddressViewContainer mailAddressViewContainer) {
		this.container = mailAddressViewContainer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
