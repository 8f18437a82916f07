package com.netease.mobimail.widget;

import android.view.animation.Animation;

/**
 * Ends the guide animation of a row (MailListItemCtrl.animateLayout): the row is laid out at rest, content in front.
 */
class LayoutAnimListener implements Animation.AnimationListener {
	final MailListItemCtrl ctrl;

	LayoutAnimListener(MailListItemCtrl ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ctrl.animateToContent(false, false);
	}
}
