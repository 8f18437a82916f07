/*
 * Gesture callbacks for MailFolderSwitchView: any fling, whatever its speed, calls the view's
 * listener with true when the horizontal velocity is positive (rightward) and false otherwise.
 * Both handlers return false, leaving events unconsumed.
 */
package com.netease.mobimail.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FolderSwitchGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	final MailFolderSwitchView view;
	
	FolderSwitchGestureListener(MailFolderSwitchView view) {
		this.view = view;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (this.view.listener != null) {
			this.view.listener.onToggle(velocityX > 0);
		}
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
}
