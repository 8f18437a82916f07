/*
 * Callback that the host activity must implement to learn which image was picked and at which grid
 * position.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.module.image.ImageItem;

public interface OnThumbnailSelectedListener {
	public void onThumbnailSelected(ImageItem item, int position);
}
