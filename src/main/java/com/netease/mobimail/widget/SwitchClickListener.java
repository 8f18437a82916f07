/*
 * Toggles the switch on each click by flipping checked and showing the matching open or close
 * image, then gives the new value to the state listener.
 */
package com.netease.mobimail.widget;

import android.view.View;

class SwitchClickListener implements View.OnClickListener {
	final SwitchCtrl switchCtrl;

	SwitchClickListener(SwitchCtrl switchCtrl) {
		this.switchCtrl = switchCtrl;
	}

	@Override
	public void onClick(View v) {
		if (switchCtrl.checked) {
			switchCtrl.checked = false;
			switchCtrl.icon.setImageResource(switchCtrl.closeResId);
		} else {
			switchCtrl.checked = true;
			switchCtrl.icon.setImageResource(switchCtrl.openResId);
		}
		if (switchCtrl.stateListener != null) {
			switchCtrl.stateListener.onToggle(switchCtrl.checked);
		}
	}
}
