/*
 * Click handler for the compose user-guide tip. It re-enables the root view and hands control back
 * to the activity to show the keyboard or the next tip.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.module.guide.OnTipClickListener;

class ComposeTipDismissListener implements OnTipClickListener {
	final ComposeTipRunnable owner;

	ComposeTipDismissListener(ComposeTipRunnable owner) {
		this.owner = owner;
	}

	@Override
    public void onTipClick() {
		owner.activity.rootView.setEnabled(true);
		owner.activity.showKeyboardOrTip();
	}
}
