/*
 * Runnable that refreshes the adapter of the activity's mail list view when run.
 */
package com.netease.mobimail.widget;

class MailListItemRefreshTask implements Runnable {
	final MailListItemCtrl ctrl;

	MailListItemRefreshTask(MailListItemCtrl ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void run() {
		ctrl.activity.getMailListView().refreshAdapter();
	}
}
