/*
 * Shows a titled list of mail addresses and opens a contact screen when one of them is clicked.
 * Child views are looked up lazily by bindViews on the first setTitleAndAddresses call, so
 * setTitle and setAddressList called before that do nothing. Each address goes to
 * MailAddressViewContainer with this view as click listener, and onClick reads the MailAddress
 * back from the clicked button's tag.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.ContactViewActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.cache.ContactEntry;
import com.netease.mobimail.db.entity.MailAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MailReadAddressView extends LinearLayout implements View.OnClickListener {
	
	private Context context = null;
	private TextView titleView;
	private MailAddressViewContainer addressContainer;
	
	public MailReadAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public MailReadAddressView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Needs the layout children to be inflated already; if either id is missing its field stays
	 * null and the setters below silently skip.
	 */
	private void bindViews() {
		titleView = (TextView)findViewById(R.id.mail_read_address_item_title_text);
		addressContainer = (MailAddressViewContainer)findViewById(R.id.mail_read_address_item_addresses);
	}
	
	public void setTitleAndAddresses(int titleResId, List addresses) {
		if (titleView == null || addressContainer == null)
			bindViews();
		setTitle(titleResId);
		setAddressList(addresses);
	}
	
	public void setTitleAndAddresses(CharSequence title, List addresses) {
		if (titleView == null || addressContainer == null)
			bindViews();
		setTitle(title);
		setAddressList(addresses);
	}
	
	public void setTitleAndAddress(int titleResId, MailAddress address) {
		// A null address is still added as a list element.
		List addrs = new ArrayList<MailAddress>();
		addrs.add(address);
		setTitleAndAddresses(titleResId, addrs);
	}
	
	public void setTitleAndAddress(CharSequence title, MailAddress address) {
		List addrs = new ArrayList<MailAddress>();
		addrs.add(address);
		setTitleAndAddresses(title, addrs);
	}
	
	public void setTitle(int titleResId) {
		if (titleView != null) {
			// Resource id 0 means no title, so the title view is removed from layout rather than
			// left blank.
			if (titleResId == 0) {
				titleView.setVisibility(View.GONE);
			}
			else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(titleResId);
			}
		}
	}
	
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			if (title == null) {
				titleView.setVisibility(View.GONE);
			}
			else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(title);
			}
		}
	}
	
	public void setAddressList(List addresses) {
		if (addresses == null || addressContainer == null)
			return;
		
		// Old address views are removed first, so repeated calls replace the list instead of
		// appending to it.
		addressContainer.removeAllViews();
		
		Iterator<MailAddress> iter = addresses.iterator();
		while (iter.hasNext()) {
			MailAddress address = iter.next();
			addressContainer.addAddress(address, this, false);
		}
	}
	
	public void setAddressList(MailAddress address) {
		List addrs = new ArrayList<MailAddress>();
		addrs.add(address);
		setAddressList(addrs);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mail_address_item_btn) {
			MailAddress address = (MailAddress)v.getTag();
			// Clicked address buttons carry their MailAddress as the view tag, which is used to
			// look the contact up in the cache.
			ContactEntry cacheEntry = UICommand.getContactByAddress(address.getMailAddress());
			// No cached contact opens a new-contact screen prefilled with name and address; a
			// cached one is viewed by its folder id, read-only when the entry is locked.
			if (cacheEntry == null) {
				ContactViewActivity.startNew(context, address.getDisplayName(), address.getMailAddress(), true, 0);
			}
			else {
				long contactId = cacheEntry.getFolderId();
				boolean readOnly = cacheEntry.isLocked();
				ContactViewActivity.startView(context, contactId, readOnly, cacheEntry.getName(), true, 0);
			}
		}
		
	}

}
