package com.netease.mobimail.widget;

import android.view.animation.Animation;

/**
 * Ends the slide of a row's content back in from the left: the row is laid out at rest, content in front.
 */
class SlideEndListener implements Animation.AnimationListener {
	final MailListItemCtrl ctrl;

	SlideEndListener(MailListItemCtrl ctrl) {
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
