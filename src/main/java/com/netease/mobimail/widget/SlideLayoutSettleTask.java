/*
 * Runnable that calls notifyStateChanged on its SlideLayoutEx when it is run later.
 */
package com.netease.mobimail.widget;

class SlideLayoutSettleTask implements Runnable {
	final SlideLayoutEx slideLayout;
	
	SlideLayoutSettleTask(SlideLayoutEx slideLayout) {
		this.slideLayout = slideLayout;
	}
	
	@Override
	public void run() {
		this.slideLayout.notifyStateChanged();
	}
}
