/*
 * Holds the attachment list's animation flags and preloaded animations, which
 * AttachmentAdapter.getView reads on every redraw. Setting moving or scaling to true posts a reset
 * task on the adapter's handler that clears the flag after a delay.
 */
package com.netease.mobimail.adapter;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.netease.mobimail.R;

/**
 * 发信箱附件列表动画协助器
 */
public class AttachAnimator {
	final AttachmentAdapter adapter;
	boolean moving;
	boolean scaling;
	Animation moveAnim;
	Animation scaleUpAnim;
	Animation pressAnim;
	int animIndex;
	
	public AttachAnimator(AttachmentAdapter adapter) {
		this.adapter = adapter;
		this.moving = false;
		this.scaling = false;
		// adapter.context must already be set, which AttachmentAdapter's constructor does before
		// creating this object.
		this.moveAnim = AnimationUtils.loadAnimation(this.adapter.context, R.anim.attach_move_scale);
		this.scaleUpAnim = AnimationUtils.loadAnimation(this.adapter.context, R.anim.attach_scale_up);
		this.pressAnim = AnimationUtils.loadAnimation(this.adapter.context, R.anim.attach_long_press);
	}

	/**
	 * 长按动画处理
	 */
	public void setScaling(boolean scaling) {
		this.scaling = scaling;
		if (this.scaling) {
			// ScaleResetTask clears scaling after 400 ms, so only redraws within that window start
			// the press animation.
			this.adapter.handler.postDelayed(new ScaleResetTask(this), 400);
		}
	}

	/**
	 * 移动动画处理
	 */
	public void setMoving(boolean moving) {
		this.moving = moving;
		if (this.moving) {
			this.adapter.handler.postDelayed(new MoveResetTask(this), 1000);
		}
	}

	public int getAnimIndex() {
		return animIndex;
	}

	public void setAnimIndex(int animIndex) {
		this.animIndex = animIndex;
	}
	
}
