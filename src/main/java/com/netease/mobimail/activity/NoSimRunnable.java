package com.netease.mobimail.activity;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

/**
 * MyActivityActivity can't send the page's SMS: the phone has no usable SIM card.
 */
class NoSimRunnable implements Runnable {
	final MyActivityActivity activity;

	NoSimRunnable(MyActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		UiUtils.showToast(activity, R.string.sms_no_sim);
	}
}
