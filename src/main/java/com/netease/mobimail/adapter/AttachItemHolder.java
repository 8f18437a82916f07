/*
 * Holds the views and media resources of one attachment preview row of AttachDownloadAdapter
 * (decoded bitmap, GIF file stream, zoom controller) so that release can free them together. The
 * stream and bitmap are set to null after they are freed, so a second release call skips them. The
 * controller cleanup and, when there is no bitmap, the GIF recycle run on every call.
 */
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
import java.io.IOException;

public class AttachItemHolder {

    final AttachDownloadAdapter owner;

    View previewView;
    ViewGroup container;
    ViewGroup container2;
    TextView pathText;
    TextView orText;
    TextView failedText;
    TextView progressText;
    ProgressBar progressBar;
    Button downloadButton;
    Button cancelButton;
    Button previewButton;
    GifView gifView;
    WebView webView;
    TextView noAppText;
    Attachment attachment;
    Bitmap bitmap;
    FileInputStream stream;
    ZoomController loader;

    public AttachItemHolder(AttachDownloadAdapter adapter) {
        owner = adapter;
    }

    /**
     * Releases the zoom controller first, then the GIF stream and the image. gifView must already
     * be set before this is called.
     */
    public void release() {
        if (loader != null) {
            loader.cleanup();
        }

        if (stream != null) {
            try {
                // A close failure is ignored and the field is still cleared, so release goes on to
                // the bitmap.
                stream.close();
            } catch (IOException e) {
            }
            stream = null;
        }

        // The bitmap is detached from the view before it is recycled, so the view never draws a
        // recycled bitmap; with no bitmap, gifView.recycle is called instead, which needs gifView
        // to be non-null.
        if (bitmap != null) {
            gifView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        } else {
            gifView.recycle();
        }
    }
}
