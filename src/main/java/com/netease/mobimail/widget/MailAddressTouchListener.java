/*
 * When the finger lifts over an unselected view, asks the container to select it and consumes the
 * event so no click follows; all other events pass through unconsumed.
 */
package com.netease.mobimail.widget;

import android.view.MotionEvent;
import android.view.View;

class MailAddressTouchListener implements View.OnTouchListener {
	final MailAddressViewContainer container;
	
	MailAddressTouchListener(MailAddressViewContainer container) {
		this.container = container;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !v.isSelected()) {
			this.container.itemSelected(v);
			return true;
		} else {
			return false;
		}
	}
}
