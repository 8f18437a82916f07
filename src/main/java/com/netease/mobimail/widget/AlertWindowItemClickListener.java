/*
 * Click listener for one button of the dialog's menu layout: it passes the button and its position
 * in the item list to the dialog's itemListener, and does nothing when none is set.
 */
package com.netease.mobimail.widget;

import android.view.View;
import android.widget.Button;

class AlertWindowItemClickListener implements View.OnClickListener {

	final AlertWindowDialog owner;
	final Button button;
	final int index;
	
	AlertWindowItemClickListener(AlertWindowDialog owner, Button button, int index) {
		this.owner = owner;
		this.button = button;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		if (owner.itemListener != null) {
			this.owner.itemListener.onItemClick(button, index);
		}
	}
	
}
