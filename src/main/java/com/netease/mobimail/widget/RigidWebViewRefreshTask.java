/*
 * Runnable that makes the given RigidWebView run forceResize when executed.
 */
package com.netease.mobimail.widget;

class RigidWebViewRefreshTask implements Runnable {
	final RigidWebView view;
	
	RigidWebViewRefreshTask(RigidWebView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		this.view.forceResize();
	}
}
