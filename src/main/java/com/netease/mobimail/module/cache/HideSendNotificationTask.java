/*
 * Removes the sending notice (id 1); NotificationHelper posts this 1.5 seconds after a successful
 * send.
 */
package com.netease.mobimail.module.cache;

class HideSendNotificationTask implements Runnable {
	final NotificationHelper helper;

	HideSendNotificationTask(NotificationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		this.helper.notifier.cancel(1);
	}
}
