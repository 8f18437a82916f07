package com.netease.mobimail.activity;

import com.netease.mobimail.share.ShareCallback;
import com.netease.mobimail.util.UiUtils;

/**
 * The promo text could not be shared: CollegeShareActivity shows why and stays, so the user can
 * try again or skip.
 */
class ShareErrorCallback implements ShareCallback {
	final CollegeShareActivity activity;

	ShareErrorCallback(CollegeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShareResult(int channel, String message) {
		UiUtils.showToast(activity, message);
	}
}
