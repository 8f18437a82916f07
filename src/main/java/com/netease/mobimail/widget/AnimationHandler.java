/*
 * Starts the loading dialog's spinner rotation when any message arrives; LoadingDialog sends one
 * empty message, delayed, to trigger it.
 */
package com.netease.mobimail.widget;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

class AnimationHandler extends Handler {
	final LoadingDialog dialog;
	final Animation animation;

	AnimationHandler(LoadingDialog loadingDialog, Animation rotation) {
		this.dialog = loadingDialog;
		this.animation = rotation;
	}

	@Override
	public void handleMessage(Message msg) {
		dialog.spinnerImage.startAnimation(animation);
	}
}
