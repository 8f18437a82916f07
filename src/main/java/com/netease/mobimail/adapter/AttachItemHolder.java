package com.netease.mobimail.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mobimail.module.attachdownload.Attachment;
import com.netease.mobimail.module.gif.GifView;
import com.netease.mobimail.widget.zoom.ZoomController;

import java.io.FileInputStream;

/**
 * Views and resources of one attachment row, tied to the adapter that created it.
 */
public class AttachItemHolder {

    final AttachDownloadAdapter owner;

    View previewView;
    ViewGroup container;
    ViewGroup container2;
    TextView titleView;
    TextView sizeView;
    TextView statusView;
    TextView percentView;
    ProgressBar progressBar;
    Button downloadButton;
    Button cancelButton;
    Button retryButton;
    GifView gifView;
    WebView webView;
    TextView timeView;
    Attachment attachment;
    Bitmap bitmap;
    FileInputStream stream;
    ZoomController loader;

    public AttachItemHolder(AttachDownloadAdapter adapter) {
        owner = adapter;
    }

    /**
     * Releases the zoom controller first and then the image. gifView must already be set before
     * this is called.
     */
    public void release() {
        if (loader != null) {
            loader.cleanup();
        }

        if (bitmap != null) {
            // The bitmap is detached from gifView before it is recycled, so the view never draws a
            // recycled bitmap. Without a bitmap, gifView recycles its own content.
            gifView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        } else {
            gifView.recycle();
        }
    }
}
