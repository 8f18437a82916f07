package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

/**
 * Hears once whether the SMS MyActivityActivity sent for its page went out, and says so.
 */
class SmsSentReceiver extends BroadcastReceiver {
	final MyActivityActivity activity;

	SmsSentReceiver(MyActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.unregisterReceiver(this);
		UiUtils.showToast(activity, getResultCode() == Activity.RESULT_OK ? R.string.sms_sent : R.string.sms_send_failed);
	}
}
