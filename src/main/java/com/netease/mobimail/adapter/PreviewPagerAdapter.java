/*
 * Drives a ViewPager of full-size image previews. Each page is either a GifView played from the
 * file, or a ZoomableImageView that shows a quick thumbnail at once and is upgraded when a
 * background DecodeTask posts a larger bitmap through handler. Decoding runs on a single-thread
 * executor, with a lazily created second executor for retries; both are stopped by
 * shutdownExecutors or destroy. setPrimaryItem records the page in view so toggleCurrent can flip
 * its selection, and gifViews tracks live GIF pages so they can be released.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.mobimail.R;
import com.netease.mobimail.module.gif.GifView;
import com.netease.mobimail.module.image.GalleryManager;
import com.netease.mobimail.module.image.ImageItem;
import com.netease.mobimail.module.image.ImageThumbnails;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.listener.PickerResultDispatcher;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.zoom.TapListener;
import com.netease.mobimail.widget.zoom.ZoomableImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewPagerAdapter extends PagerAdapter {
    private ImageView primaryItem;
    private int currentPosition;
    private Context context;
    private List items;
    private GalleryManager selectionManager;
    private LayoutInflater inflater;
    /**
     * Pixel budget shared with DecodeTask, which reads it for each decode and halves it after an
     * OutOfMemoryError.
     */
    int maxPixels;
    TapListener tapListener;
    private ExecutorService executor = null;
    private ExecutorService decodeExecutor = null;
    private ArrayList gifViews = new ArrayList();
    /**
     * Built with the no-argument Handler constructor, so results are delivered on the thread that
     * constructs the adapter.
     */
    final Handler handler = new PreviewImageHandler(this);

    public PreviewPagerAdapter(Context context, List pics) {
        this.context = context;
        this.items = pics;
        // The context must implement TapListener or this cast throws ClassCastException; the same
        // listener receives taps from zoomable pages and, through PreviewClickListener, from GIF
        // pages.
        this.tapListener = (TapListener) context;
        selectionManager = GalleryManager.getInstance();
        executor = Executors.newFixedThreadPool(1);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        maxPixels = UiUtils.getMaxBitmapBytes();
    }

    /**
     * Obtains ImageItem(contain all info of an image) of given position.
     *
     * @param index index of image.
     */
    public ImageItem getItemAt(int index) {
        // Returns null outside 0 to count-1, for example index 5 when there are 5 items.
        return index >= 0 && index <= getCount() - 1 ? (ImageItem) items.get(index) : null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    /**
     * Creates and initializes view of a page.
     *
     * @param container parent of view to create.
     * @param position  position of page.
     * @return the view of the page.
     */
    public View createPage(ViewGroup container, int position) {
        View objView = null;
        ImageItem item = (ImageItem) items.get(position);
        if (FileIconUtil.isGif(item.getPath())) {
            // The GifView is taken out of its inflated parent because a view can have only one
            // parent, and it must be added to the pager container.
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.gallery_view_item_gif, null);
            objView = view.findViewById(R.id.gif);
            view.removeView(objView);
            ((GifView) objView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((GifView) objView).setOnClickListener(new PreviewClickListener(this));
            File image = new File(item.getPath());
            // If the file is missing or cannot be opened, the GifView is still returned but is
            // never added to the container or tracked.
            if (image.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(image);
                    ((GifView) objView).setGifImage(fis);
                    ((GifView) objView).prepare();
                    ((GifView) objView).start();
                    container.addView(objView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    gifViews.add(objView);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } else {
            ZoomableImageView photoView = new ZoomableImageView(context);
            objView = photoView;
            // A thumbnail is shown synchronously so the page is not blank while loadThumbnail
            // decodes a larger version in the background.
            photoView.setImageBitmap(decodeBitmap(item));
            loadThumbnail(item, position, photoView);
            photoView.setOnViewTapListener(tapListener);
            container.addView(objView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return objView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
       // GIF pages are also released and dropped from gifViews, so destroy does not release them a
       // second time.
       if (obj instanceof GifView) {
            ((GifView) obj).release();
            gifViews.remove(obj);
       }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object obj) {
        super.setPrimaryItem(container, position, obj);
        // The pager calls this repeatedly for the same page, so work happens only when the
        // position changes: the previous zoomable page is reset to its minimum scale before the
        // new page is recorded.
        if (currentPosition != position) {
            if (primaryItem != null &&
                    primaryItem instanceof ZoomableImageView) {
                ZoomableImageView iv = (ZoomableImageView) primaryItem;
                iv.setScale(iv.getMinScale(), 0.0F, 0.0F);
            }
            if (obj instanceof ZoomableImageView) {
                primaryItem = ((ImageView) obj);
            } else if (obj instanceof GifView) {
                primaryItem = ((GifView) obj);
            }
            currentPosition = position;
        }
    }

    public ImageItem toggleCurrent() {
        // Relies on currentPosition as last set by setPrimaryItem.
        return toggleSelection(currentPosition);
    }

    /**
     * Toggles an image selection status by position.
     *
     * @param position position of image its selection changed.
     * @return the toggled item, or null if the position is out of range.
     */
    public ImageItem toggleSelection(int position) {
        ImageItem item = null;
        // Selecting queues a PictureCache load of the file and deselecting cancels it; either way
        // GalleryManager is told. Out-of-range positions return null with no change.
        if (position >= 0 && position < getCount()) {
            item = (ImageItem) items.get(position);
            if (!item.isSelected()) {
                item.setSelected(true);
                PictureCache.getInstance().startLoad(item.getPath(), new PickerResultDispatcher());
            } else {
                item.setSelected(false);
                PictureCache.getInstance().cancelEntry(item.getPath());
            }
            selectionManager.onSelectionChanged(item);
        }
        return item;
    }

    /**
     * Returns the bitmap first shown for this image.
     *
     * @param item picture item for which a bitmap is required.
     * @return Bitmap created.
     */
    private Bitmap decodeBitmap(ImageItem item) {
        return ImageThumbnails.getThumbnail(context.getContentResolver(), item.getId(), item.getOrientation(),
                        0, 0, true);
    }

    private void loadThumbnail(ImageItem item, int position, ImageView target) {
        String path = item.getPath();
        int angle = item.getOrientation();
        if (path != null && target != null) {
            // The tag is set before queueing so PreviewImageHandler can match the result to this
            // view; this must not run after shutdownExecutors has set executor to null.
            target.setTag(Integer.valueOf(position));
            executor.execute(new DecodeTask(this, path, angle, position, target));
        }
    }

    final void submitDecode(String path, int angle, int position, ImageView target) {
        // Created on the first retry, and created again if a retry arrives after
        // shutdownExecutors.
        if (decodeExecutor == null) {
            decodeExecutor = Executors.newFixedThreadPool(1);
        }
        decodeExecutor.execute(new ImageLoadRunnable(this, path, angle, position, target));
    }

    public void shutdownExecutors() {
        if (executor != null) {
            // shutdownNow discards queued decodes and interrupts running ones; the fields are
            // nulled so a second call does nothing.
            executor.shutdownNow();
            executor = null;
        }
        if (decodeExecutor != null) {
            decodeExecutor.shutdownNow();
            decodeExecutor = null;
        }
    }

    public void destroy() {
        shutdownExecutors();
        // After the decoders are stopped, every GIF page still tracked is released and the list is
        // cleared.
        Iterator it = gifViews.iterator();
        View view = null;
        while (it.hasNext()) {
            view = (View) it.next();
            if (view != null) {
                ((GifView) view).release();

            }
        }
        gifViews.clear();
    }

}
