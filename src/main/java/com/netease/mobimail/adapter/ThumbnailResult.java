/*
 * Carries a decoded bitmap, its target view and the position it was loaded for from
 * ThumbnailLoader to ThumbnailHandler.
 */
package com.netease.mobimail.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 缩略图加载结果，绑定到View用于在主线程显示
 */
class ThumbnailResult {
	final AttachmentAdapter adapter;
	int position;
	Bitmap bitmap;
	ImageView imageView;

	public ThumbnailResult(AttachmentAdapter adapter, int position, Bitmap bitmap, ImageView imageView) {
		this.adapter = adapter;
		this.position = position;
		this.bitmap = bitmap;
		this.imageView = imageView;
	}
}
