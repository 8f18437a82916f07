/*
 * Posted by AttachAnimator.setScaling to end the press-animation window by clearing scaling.
 */
package com.netease.mobimail.adapter;

/**
 * 发信箱附件列表动画长按事件
 */
class ScaleResetTask implements Runnable {
	final AttachAnimator owner;
	
	ScaleResetTask(AttachAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.scaling = false;
	}
}
