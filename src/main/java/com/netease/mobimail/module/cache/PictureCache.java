/*
 * Tracks images being prepared for display and maps each source path to the file to show.
 * startLoad registers an entry and starts a PictureLoadTask. The task's background step calls
 * cacheImage, which either reuses the source or writes a half-resolution copy under the image
 * directory and records that copy through updateCachedPath. The task then calls markLoaded or
 * markFailed. Lookups translate between source and cached paths, while cancelEntry, cancelAll and
 * clear stop tasks and drop entries. The entries list is shared with the worker thread and is
 * locked on add, remove, clear and in updateCachedPath.
 */
package com.netease.mobimail.module.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.util.BitmapUtils;
import com.netease.mobimail.util.FileIconUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PictureCache {
    /**
     * 已跟踪的图片条目
     */
    private List entries = new ArrayList();

    private static PictureCache instance = null;

    private PictureCache() {
    }

    public static PictureCache getInstance()
    {
        // Created lazily on the first call; later calls return the same instance.
        if (instance == null)
        {
            instance = new PictureCache();
        }
        return instance;
    }

    /**
     * 开始读取当前图片
     * 
     * @param path 当前路径
     * @param listener 需要设置的监听
     */
    public void startLoad(String path, PickerCallback listener) {
        // A path that is already tracked, whether loading, loaded or failed, is not loaded again
        // until its entry is removed.
        if (!isTracked(path)) {
            CacheEntry entry = new CacheEntry(this);
            entry.path = path;
            // cachedPath starts as the source path, so lookups work before the task decides where
            // the image goes.
            entry.cachedPath = path;
            entry.task = new PictureLoadTask(this, path, listener);
            // Tracked before the task starts, so the worker's updateCachedPath finds the entry.
            synchronized (entries) {
                entries.add(entry);
            }
            entry.task.executeTask(new Void[0]);
        }
    }

    /**
     * 做缩略图缓存
     * 
     * @param path 当前图片路径
     * @return true 已经做过图片缓存 false 否则
     */
    public boolean cacheImage(String path) {
        // Runs on the load task's worker thread. It returns true only when the source can be used
        // as it is or a scaled copy was saved.
        File srcPngFile = new File(path);
        if (!srcPngFile.exists()) {
            return false;
        }

        if (FileIconUtil.canUseOriginal(path)) {
            // The entry keeps pointing at the source file itself, and no copy is written.
            updateCachedPath(path, path);

            return true;

        } else {
            // 计算原始图片的尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode reads the dimensions without allocating pixels. A zero
            // dimension means the file could not be decoded as an image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth == 0 || options.outHeight == 0) {
                return false;
            }
            // The second decode loads the pixels. With inSampleSize 2 the decoder halves each
            // dimension, so a 4000x3000 source becomes 2000x1500, about a quarter of the pixels.
            options.inJustDecodeBounds = false;
            String destPngFilePath = null;
            try {
                // 计算缩放比例
                options.inSampleSize = 2;
                // The copy goes into the image directory under the source's file name, as adjusted
                // by uniqueFilePath.
                destPngFilePath = FileManager.getImageDir()
                        + FileIconUtil.getFileName(path);

                destPngFilePath = FileManager.uniqueFilePath(destPngFilePath);

                // Recorded before decoding, so after a failure the entry still names the deleted
                // copy. getCacheSize then falls back to the source file's length.
                updateCachedPath(path, destPngFilePath);

                // 加载缩略图
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    // A failed decode removes the destination path and falls through to return
                    // false.
                    FileManager.deletePath(destPngFilePath);

                } else {
                    // 存储缓存图片
                    BitmapUtils.saveBitmap(bitmap, destPngFilePath);
                    bitmap.recycle();
                    return true;
                }
            } catch (MailException me) {
                // A MailException or OutOfMemoryError raised while preparing or writing the copy
                // removes the destination and yields false instead of propagating.
                FileManager.deletePath(destPngFilePath);
                me.printStackTrace();

            } catch (OutOfMemoryError ome) {
                FileManager.deletePath(destPngFilePath);
                ome.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Called from the worker thread, so it locks the list. Only the first entry with a matching
     * source path is updated, and an untracked path is ignored.
     */
    private void updateCachedPath(String path, String destPngFilePath) {
        synchronized (entries) {
            int i;
            for (i = 0; i < entries.size(); i++) {
                CacheEntry entry = (CacheEntry) entries.get(i);
                if (entry.path.equals(path)) {
                    entry.cachedPath = destPngFilePath;
                    break;
                }
            }
        }
    }

    private boolean isTracked(String path) {
        boolean result = false;
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.path.equals(path)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True while any entry still holds its task, meaning a load that has not been marked loaded or
     * failed and has not been cancelled.
     */
    public boolean hasLoadedEntry() {
        boolean result = false;
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.task != null) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Called by PictureLoadTask after a success. The done flag set here is what getCachedPath and
     * getSourcePath test.
     */
    public void markLoaded(String path) {
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.path.equals(path)) {
                if (entry.task != null) {
                    entry.task = null;
                }
                entry.done = true;
                break;
            }
        }
    }

    /**
     * The entry stays tracked with done false. getCachedPath therefore returns null for it, and
     * startLoad will not retry it until cancelEntry or cancelAll removes it.
     */
    public void markFailed(String path) {
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.path.equals(path)) {
                if (entry.task != null) {
                    entry.task = null;
                }
                break;
            }
        }
    }

    /**
     * Cancels the task with interruption allowed, then drops the entry so the path can be loaded
     * afresh.
     */
    public void cancelEntry(String path) {
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.path.equals(path)) {
                if (entry.task != null) {
                    entry.task.cancel(true);
                    entry.task = null;
                }
                synchronized (entries) {
                    entries.remove(entry);
                }
                break;
            }
        }
    }

    public void clear() {
        cancelAll();
    }

    /**
     * Tasks are cancelled first and then every entry is removed. Files already written stay on
     * disk until clearDiskCache runs.
     */
    public void cancelAll() {
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.task != null) {
                entry.task.cancel(true);
                entry.task = null;
            }
        }
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Sums file lengths only for entries whose task is gone, that is loaded or failed. The cached
     * file is counted if it exists; otherwise the source file is counted.
     */
    public long getCacheSize() {
        long size = 0L;
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.task == null) {
                File file = new File(entry.cachedPath);
                if (file.exists()) {
                    size += file.length();

                } else {
                    file = new File(entry.path);
                    if (file.exists()) {
                        size += file.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Returns false both for untracked paths and for entries whose load finished, failed or was
     * cancelled.
     */
    public boolean isLoading(String path) {
        boolean loading = false;
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.path.equals(path)) {
                loading = (entry.task != null);
                break;
            }
        }
        return loading;
    }

    /**
     * Maps a displayed path back to its source only while that entry is not done. Example: an
     * entry for a.jpg cached as b.jpg returns a.jpg before markLoaded and b.jpg after it. An
     * unknown path is returned unchanged.
     */
    public String getSourcePath(String cachePah) {
        String sourcePath = cachePah;
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.cachedPath.equals(cachePah)) {
                if (!entry.done) {
                    sourcePath = entry.path;
                }
                break;
            }
        }
        return sourcePath;
    }

    /**
     * Returns null unless the entry for this source path is marked done.
     */
    public String getCachedPath(String path) {
        String destPath = null;
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.path.equals(path) && entry.done) {
                destPath = entry.cachedPath;
                break;
            }
        }
        return destPath;
    }

    /**
     * Unlike getSourcePath, this maps back whether or not the entry is done. It returns the input
     * when no entry's cached path matches.
     */
    public String getUrlForPath(String path) {
        String url = path;
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry.cachedPath.equals(path)) {
                url = entry.path;
                break;
            }
        }

        return url;
    }

    /**
     * Copies each entry's current cachedPath, which for an unfinished entry may still be the
     * source path.
     */
    public ArrayList getAllPaths() {
        ArrayList list = new ArrayList();
        int i;
        for (i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            list.add(entry.cachedPath);
        }
        return list;
    }

    /**
     * Deletes the whole image directory but leaves the entries in place, so their cachedPath may
     * name missing files afterwards.
     */
    public void clearDiskCache() {
        try {
            FileManager.deletePath(FileManager.getImageDir());
        } catch (MailException e) {
            e.printStackTrace();
        }
    }
}
