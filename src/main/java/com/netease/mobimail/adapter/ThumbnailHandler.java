/*
 * Main-thread receiver of decoded thumbnails, which applies a bitmap only if the view's Integer
 * tag still equals the position it was loaded for.
 */
package com.netease.mobimail.adapter;

import android.os.Handler;
import android.os.Message;

/**
 * 缩略图显示Handler（主线程）
 */
class ThumbnailHandler extends Handler {
	
	final AttachmentAdapter adapter;
	
	ThumbnailHandler(AttachmentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			ThumbnailResult result = (ThumbnailResult) msg.obj;

			// 如果是我们想要示的位置，则显示之
			if (result.imageView.getTag() instanceof Integer && result.position == (Integer) result.imageView.getTag()) {
				result.imageView.setImageBitmap(result.bitmap);
			}
		}
	}
}
