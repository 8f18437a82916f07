/*
 * Countdown that animates the fold view's height from startHeight by heightDelta over 300 ms, then
 * pins it to the maximum and collapses the address section.
 */
package com.netease.mobimail.activity;

import android.os.CountDownTimer;

class MailComposeHeightCountDownTimer extends CountDownTimer {
	final int startHeight;
	final int heightDelta;
	final MailComposeActivity activity;

	MailComposeHeightCountDownTimer(MailComposeActivity mailComposeActivity,
			long millisInFuture, long countDownInterval, int startHeight,
			int heightDelta) {
		super(millisInFuture, countDownInterval);
		this.activity = mailComposeActivity;
		this.startHeight = startHeight;
		this.heightDelta = heightDelta;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Linear progress over 300 ms: with startHeight 100, heightDelta 200 and 150 ms left, the
		// height is 100 + 200*150/300 = 200.
		int height = startHeight + (int) (heightDelta
				* (300L - millisUntilFinished) / 300L);
		activity.setFoldHeight(height);
	}

	@Override
	public void onFinish() {
		// The last tick can stop short of the target, so finishing sets the maximum height
		// exactly.
		activity.setFoldHeight(activity.foldView
				.getMaxHeight());
		activity.collapseAddressSection();
	}
}
