/*
 * Deferred task that swaps the filter-done banner for the first-use tip: the banner slides out
 * toward the top and hides, and the tip slides in from the bottom and shows. It does nothing once
 * the activity is finishing.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;

class MailCenterTipsRunnable implements Runnable {
	final View view;
	final MailCenterActivity activity;

	MailCenterTipsRunnable(MailCenterActivity mailCenterActivity,
			View filterDoneView) {
		this.activity = mailCenterActivity;
		view = filterDoneView;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		LinearLayout filterDone = (LinearLayout) view
				.findViewById(R.id.filter_done);
		// The animation is set before the visibility change so that the change is animated.
		filterDone.setAnimation(AnimationUtils
				.loadAnimation(activity, R.anim.hide_to_top));
		filterDone.setVisibility(View.GONE);
		TextView firstTips = (TextView) view.findViewById(R.id.first_tips);
		firstTips.setAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.show_from_bottom));
		firstTips.setVisibility(View.VISIBLE);
	}
}
