/*
 * Removes the auto-send notice (id 3); NotificationHelper posts this 1.5 seconds after an
 * auto-send result.
 */
package com.netease.mobimail.module.cache;

class HideAutoSendNotificationTask implements Runnable {
	final NotificationHelper helper;

	HideAutoSendNotificationTask(NotificationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		this.helper.notifier.cancel(3);
	}
}
