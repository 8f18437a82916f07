/*
 * Runs the cleanup for one attachment once its removal animation ends. It keeps the owning
 * listener, the list position and the attachment item. The work is posted to the activity's
 * handler as an AttachmentRemoveRunnable instead of being done inside the animation callback.
 */
package com.netease.mobimail.activity;

import android.view.animation.Animation;

import com.netease.mobimail.adapter.AttachmentItem;

class AttachmentRemoveAnimationListener implements Animation.AnimationListener {
	/**
	 * Path to the compose activity, through owner.activity, whose handler and state the posted
	 * runnable uses.
	 */
	final AttachmentRemoveListener owner;
	/**
	 * Adapter position to remove, fixed when the tap happened.
	 */
	final int position;
	final AttachmentItem item;

	AttachmentRemoveAnimationListener(AttachmentRemoveListener owner,
			int position, AttachmentItem item) {
		this.owner = owner;
		this.position = position;
		this.item = item;
	}

	@Override
    public void onAnimationStart(Animation animation) {

	}

	@Override
    public void onAnimationRepeat(Animation animation) {

	}

	@Override
    public void onAnimationEnd(Animation animation) {
		// Posting puts the adapter change and layout refresh after the current animation callback
		// returns, on the handler's queue.
		owner.activity.handler.post(new AttachmentRemoveRunnable(this));
	}

}
