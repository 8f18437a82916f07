/*
 * Background task that finds or decodes one attachment image and posts it to the adapter's handler
 * for display. forceLarge selects the large cache and a larger decode limit; path is the cache key
 * and key the file read, which AttachmentAdapter passes as the same string.
 */
package com.netease.mobimail.adapter;

import android.graphics.Bitmap;
import android.os.Message;
import android.os.Process;
import android.widget.ImageView;

import com.netease.mobimail.util.BitmapUtils;

import java.io.File;

/**
 * 附件的缩略图异步加载器
 * 
 *
 */
class ThumbnailLoader implements Runnable {
	final AttachmentAdapter adapter;
	final boolean forceLarge;
	final String path;
	final String key;
	final int position;
	final ImageView target;
	
	ThumbnailLoader(AttachmentAdapter adapter, boolean forceLarge, 
			String path, String key, int position, ImageView target) {
		this.adapter = adapter;
		this.forceLarge = forceLarge;
		this.path = path;
		this.key = key;
		this.position = position;
		this.target = target;
	}

	@Override
	public void run() {
		// Background priority keeps decoding from competing with the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Bitmap bitmap = null;

		// 在大小附件是使用对应的缓存进行查找
		if (forceLarge) {
			// Checked again here because an earlier queued task may already have decoded the same
			// path.
			bitmap = (Bitmap) this.adapter.thumbCache.get(this.path);
		} else {
			bitmap = (Bitmap) this.adapter.bitmapCache.get(this.path);
		}
		
		if (bitmap == null) {
			// A missing file ends the task with nothing posted, so the row keeps whatever getView
			// set.
			if (!new File(this.key).exists()) {
				return;
			}
			// Large requests pass twice the limit of small ones to the decoder.
			bitmap = BitmapUtils.decodeFileRotated(
					this.key, 
            		this.forceLarge ? 240000 : 120000);
			
			// 根据大小缓存在对应的大小缓存中
			if (forceLarge) {
				this.adapter.thumbCache.put(this.path, bitmap);
			} else {
				this.adapter.bitmapCache.put(this.path, bitmap);
			}
		}

		if (bitmap != null) {
			ThumbnailResult result = new ThumbnailResult(this.adapter, 
					this.position, bitmap, this.target);
			Message msg = this.adapter.handler.obtainMessage(0, result);
			this.adapter.handler.sendMessage(msg);
		}
	}
}
