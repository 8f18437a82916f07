package com.netease.mobimail.activity;

import com.netease.mobimail.module.stat.StatisticsManager;

/**
 * Keeps the full-screen ad of ADActivity up for a fixed time: it counts ticks of 50 ms while the
 * page is active, then counts the ad as shown and closes the page. Leaving the page with back
 * (active = false) stops it early.
 */
class AdTimerThread extends Thread {
	final ADActivity activity;
	final long adId;
	final int ticks;

	AdTimerThread(ADActivity activity, long adId, int ticks) {
		this.activity = activity;
		this.adId = adId;
		this.ticks = ticks;
	}

	@Override
	public void run() {
		for (int i = 0; i < ticks && activity.active; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (activity.active) {
			StatisticsManager.getInstance().recordCount("ad-show", 1, new Object[] { Long.valueOf(adId) });
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.active = false;
					activity.finish();
				}
			});
		}
	}
}
