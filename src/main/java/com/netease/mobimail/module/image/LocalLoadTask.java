/*
 * Background stage of an image load that checks the loader's memory cache, then the source's local
 * load, for the key at the requested size. A bitmap found either way is stored in the memory cache
 * and posted to the loader's handler as a LoadResult, so the callback runs on the handler's
 * thread. When both miss, the same request is passed to the loader's scheduleRemoteLoad.
 */
package com.netease.mobimail.module.image;

import android.graphics.Bitmap;
import android.os.Message;
import android.os.Process;

class LocalLoadTask implements Runnable {
    final long key;
    final int size;
    final ImageLoader loader;
    final ImageSource cache;
    final BitmapCallback callback;

    LocalLoadTask(ImageLoader loader, long key, ImageSource cache, int size, BitmapCallback callback) {
        this.loader = loader;
        this.key = key;
        this.cache = cache;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Bitmap bitmap = (Bitmap) loader.memoryCache.get(key);
        if (bitmap == null) {
            bitmap = cache.loadLocal(key, size);
        }

        if (bitmap != null) {
            // The put also runs for a memory hit, where it stores the same entry again.
            loader.memoryCache.put(key, bitmap);
            Message msg = loader.handler.obtainMessage(0, new LoadResult(loader, key, bitmap, callback));
            loader.handler.sendMessage(msg);
        } else {
            loader.scheduleRemoteLoad(cache, key, size, callback);
        }
    }
}
