/*
 * Consumes every long press on a list item by returning true, and does nothing else.
 */
package com.netease.mobimail.module.maillist;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		final MailListView listView;

		ItemLongClickListener(MailListView listView) {
			this.listView = listView;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			return true;
		}
	}
