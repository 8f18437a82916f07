/*
 * Background job for one path. The worker step runs PictureCache.cacheImage and yields 0 on
 * success or 17 otherwise. The completion step marks the entry loaded or failed, then passes the
 * code and path to the listener.
 */
package com.netease.mobimail.module.cache;

import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.listener.PickerCallback;

/**
 * 图片加载任务实现
 * 
 */
class PictureLoadTask extends ThreadPoolTask {
	final PictureCache owner;
	final String path;
	final PickerCallback listener;

	PictureLoadTask(PictureCache owner, String path,
			PickerCallback cb) {
		this.owner = owner;
		this.path = path;
		this.listener = cb;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadImage((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer) result);
	}

	protected Integer loadImage(Void... param) {
		if (owner.cacheImage(path)) {
			return 0;
		} else {
			return 17;
		}
	}

	protected void notifyResult(Integer result) {
		if (result.intValue() == 0) {
			owner.markLoaded(path);
		} else {
			owner.markFailed(path);
		}
		if (listener != null) {
			listener.onResult(result.intValue(), path);
		}
	}

	/**
	 * Removes the entry and reports code 50 only when a listener was given; without one, the entry
	 * stays tracked.
	 */
	@Override
	protected void onCancelled() {
		if (listener != null) {
			owner.cancelEntry(path);
			listener.onResult(50, path);
		}
	}
}
