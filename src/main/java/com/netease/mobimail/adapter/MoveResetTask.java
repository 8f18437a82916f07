/*
 * Posted by AttachAnimator.setMoving to end the move-animation window by clearing moving.
 */
package com.netease.mobimail.adapter;

/**
 * 附件列表移动动画过程
 */
class MoveResetTask implements Runnable {
	final AttachAnimator owner;
	
	MoveResetTask(AttachAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.moving = false;
	}
}
