package com.netease.mobimail.activity;

import com.netease.mobimail.share.ShareCallback;

/**
 * The promo text went out: CollegeShareActivity keeps the channel, so that on coming back it goes
 * on to the mail centre (unless the social network's sign-in, channel 2, is still running).
 */
class ShareSuccessCallback implements ShareCallback {
	final CollegeShareActivity activity;

	ShareSuccessCallback(CollegeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShareResult(int channel, String message) {
		activity.shareState = channel;
	}
}
