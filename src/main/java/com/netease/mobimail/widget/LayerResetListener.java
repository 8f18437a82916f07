package com.netease.mobimail.widget;

import android.view.animation.Animation;

/**
 * Ends SlideLayoutEx.expandRight's slide: the right panel (views[2]) gets back the layer type it
 * had before it was drawn in software for the slide.
 */
class LayerResetListener implements Animation.AnimationListener {
	final SlideLayoutEx layout;
	final int layerType;

	LayerResetListener(SlideLayoutEx layout, int layerType) {
		this.layout = layout;
		this.layerType = layerType;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.views[2].setLayerType(layerType, null);
	}
}
