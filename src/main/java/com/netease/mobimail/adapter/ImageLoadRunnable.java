/*
 * Decodes one preview image off the UI thread for PreviewPagerAdapter. run lowers the thread to
 * background priority, decodes the file within the adapter's maxPixels limit, and rotates the
 * result. Only if a bitmap comes back does it post an ImageLoadResult as message 0 to the
 * adapter's handler, which runs on that handler's thread.
 */
package com.netease.mobimail.adapter;

import android.graphics.Bitmap;
import android.os.Message;
import android.os.Process;
import android.widget.ImageView;

import com.netease.mobimail.util.BitmapUtils;

class ImageLoadRunnable implements Runnable {

    final PreviewPagerAdapter owner;
    final String url;
    final int position;
    final int size;
    final ImageView target;

    ImageLoadRunnable(PreviewPagerAdapter owner, String url, int degress, int position, ImageView target) {
        this.owner = owner;
        this.url = url;
        this.position = position;
        // The constructor argument named degress is stored in size and used only as the second
        // argument to rotateBitmap.
        this.size = degress;
        this.target = target;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Bitmap bitmap = BitmapUtils.decodeFile(url, owner.maxPixels);
        bitmap = BitmapUtils.rotateBitmap(bitmap, size);
        // When no bitmap comes back, no message is sent, so the target view is left as it was.
        if (bitmap != null) {
            Message message = owner.handler.obtainMessage(0, new ImageLoadResult(owner, position, bitmap, target));
            owner.handler.sendMessage(message);
        }
    }

}
